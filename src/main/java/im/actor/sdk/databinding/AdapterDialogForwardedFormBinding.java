/*
 * Binds the views of the adapter_dialog_forwarded_form layout to typed final fields, so callers
 * reach them without doing their own lookups. Control runs from inflate(inflater) to the
 * three-argument inflate, then to bind, and finally to the private constructor. bind can also be
 * called on its own for a view that was inflated elsewhere. It looks up each required child by id
 * in a fixed order and throws on the first one that is absent, so every instance it returns has
 * all fields set. The root must be a BubbleContainer, and it is exposed both through getRoot() and
 * as mainContainer.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;
import im.actor.sdk.view.DividerView;
import im.actor.sdk.view.avatar.AvatarView;

public final class AdapterDialogForwardedFormBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot(). bind passes the cast root both here and
     * as mainContainer, so the two fields hold the same object.
     */
    @NonNull
    private final BubbleContainer rootView;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final FlexboxLayout badgeContainerFBL;

    @NonNull
    public final TextView date;

    @NonNull
    public final LinearLayout descContainer;

    @NonNull
    public final TextView description;

    @NonNull
    public final DividerView divider;

    /**
     * Looked up under R.id.fl_bubble. The field name is spelled differently from the id, so search
     * for the id when tracing this view in the layout.
     */
    @NonNull
    public final LinearLayout flBubble;

    @NonNull
    public final TextView formEntryFormName;

    @NonNull
    public final TextView formEntryItemDraftTV;

    @NonNull
    public final LinearLayout formEntryItemPendingLL;

    @NonNull
    public final LinearLayout formEntryItemRootLL;

    @NonNull
    public final LinearLayout formEntrySenderInfoLL;

    @NonNull
    public final AppCompatImageView forwardLine;

    @NonNull
    public final TextView forwardTv;

    /**
     * Not found by id. bind fills it by casting the root itself, so it is never a child of
     * rootView.
     */
    @NonNull
    public final BubbleContainer mainContainer;

    @NonNull
    public final TextView owner;

    @NonNull
    public final QuoteView quote;

    @NonNull
    public final TextView reaction;

    @NonNull
    public final AppCompatImageView stateIcon;

    @NonNull
    public final TextView time;

    /**
     * Private, so bind is the only way to build an instance, and bind calls it only after every
     * lookup has succeeded; hence all twenty view fields are non-null. The arguments are
     * positional and several share a type (TextView, LinearLayout), so reordering them would still
     * compile but wire views to the wrong fields.
     */
    private AdapterDialogForwardedFormBinding(@NonNull BubbleContainer rootView,
            @NonNull AvatarView avatar, @NonNull FlexboxLayout badgeContainerFBL,
            @NonNull TextView date, @NonNull LinearLayout descContainer,
            @NonNull TextView description, @NonNull DividerView divider,
            @NonNull LinearLayout flBubble, @NonNull TextView formEntryFormName,
            @NonNull TextView formEntryItemDraftTV, @NonNull LinearLayout formEntryItemPendingLL,
            @NonNull LinearLayout formEntryItemRootLL, @NonNull LinearLayout formEntrySenderInfoLL,
            @NonNull AppCompatImageView forwardLine, @NonNull TextView forwardTv,
            @NonNull BubbleContainer mainContainer, @NonNull TextView owner,
            @NonNull QuoteView quote, @NonNull TextView reaction,
            @NonNull AppCompatImageView stateIcon, @NonNull TextView time) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.badgeContainerFBL = badgeContainerFBL;
        this.date = date;
        this.descContainer = descContainer;
        this.description = description;
        this.divider = divider;
        this.flBubble = flBubble;
        this.formEntryFormName = formEntryFormName;
        this.formEntryItemDraftTV = formEntryItemDraftTV;
        this.formEntryItemPendingLL = formEntryItemPendingLL;
        this.formEntryItemRootLL = formEntryItemRootLL;
        this.formEntrySenderInfoLL = formEntrySenderInfoLL;
        this.forwardLine = forwardLine;
        this.forwardTv = forwardTv;
        this.mainContainer = mainContainer;
        this.owner = owner;
        this.quote = quote;
        this.reaction = reaction;
        this.stateIcon = stateIcon;
        this.time = time;
    }

    /**
     * Narrows ViewBinding's View return type to BubbleContainer so callers need no cast.
     */
    @Override
    @NonNull
    public BubbleContainer getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is not attached
     * anywhere.
     */
    @NonNull
    public static AdapterDialogForwardedFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterDialogForwardedFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent so the root gets layout params from it, but always passes false for
        // attach. LayoutInflater returns the parent itself when it attaches, and bind needs the
        // inflated root, so attaching is done by hand below.
        View root = inflater.inflate(R.layout.adapter_dialog_forwarded_form, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after any attach, so a layout missing a required view throws only after the root is
        // already in parent.
        return bind(root);
    }

    /**
     * Expects rootView to be a BubbleContainer that contains every required child id.
     */
    @NonNull
    public static AdapterDialogForwardedFormBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Every successful path returns inside this block. The code after it is reached only
        // through a break, with id holding the failed lookup. Example: if both date and time are
        // missing, the break happens while id is R.id.date, so the error names date.
        missingId: {
            id = R.id.avatar;
            AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.badgeContainerFBL;
            FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
            if (badgeContainerFBL == null) {
                break missingId;
            }

            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.descContainer;
            LinearLayout descContainer = ViewBindings.findChildViewById(rootView, id);
            if (descContainer == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.divider;
            DividerView divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.fl_bubble;
            LinearLayout flBubble = ViewBindings.findChildViewById(rootView, id);
            if (flBubble == null) {
                break missingId;
            }

            id = R.id.formEntryFormName;
            TextView formEntryFormName = ViewBindings.findChildViewById(rootView, id);
            if (formEntryFormName == null) {
                break missingId;
            }

            id = R.id.formEntryItemDraftTV;
            TextView formEntryItemDraftTV = ViewBindings.findChildViewById(rootView, id);
            if (formEntryItemDraftTV == null) {
                break missingId;
            }

            id = R.id.formEntryItemPendingLL;
            LinearLayout formEntryItemPendingLL = ViewBindings.findChildViewById(rootView, id);
            if (formEntryItemPendingLL == null) {
                break missingId;
            }

            id = R.id.formEntryItemRootLL;
            LinearLayout formEntryItemRootLL = ViewBindings.findChildViewById(rootView, id);
            if (formEntryItemRootLL == null) {
                break missingId;
            }

            id = R.id.formEntrySenderInfoLL;
            LinearLayout formEntrySenderInfoLL = ViewBindings.findChildViewById(rootView, id);
            if (formEntrySenderInfoLL == null) {
                break missingId;
            }

            id = R.id.forwardLine;
            AppCompatImageView forwardLine = ViewBindings.findChildViewById(rootView, id);
            if (forwardLine == null) {
                break missingId;
            }

            id = R.id.forwardTv;
            TextView forwardTv = ViewBindings.findChildViewById(rootView, id);
            if (forwardTv == null) {
                break missingId;
            }

            // Uses no id lookup. If the root is not a BubbleContainer, this cast throws
            // ClassCastException rather than the NullPointerException below, and it does so only
            // after the first fourteen lookups have succeeded.
            BubbleContainer mainContainer = (BubbleContainer) rootView;

            id = R.id.owner;
            TextView owner = ViewBindings.findChildViewById(rootView, id);
            if (owner == null) {
                break missingId;
            }

            id = R.id.quote;
            QuoteView quote = ViewBindings.findChildViewById(rootView, id);
            if (quote == null) {
                break missingId;
            }

            id = R.id.reaction;
            TextView reaction = ViewBindings.findChildViewById(rootView, id);
            if (reaction == null) {
                break missingId;
            }

            id = R.id.stateIcon;
            AppCompatImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
            if (stateIcon == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // The root is cast again for rootView, which makes rootView and mainContainer the same
            // object.
            return new AdapterDialogForwardedFormBinding((BubbleContainer) rootView, avatar,
                    badgeContainerFBL, date, descContainer, description, divider, flBubble,
                    formEntryFormName, formEntryItemDraftTV, formEntryItemPendingLL,
                    formEntryItemRootLL, formEntrySenderInfoLL, forwardLine, forwardTv,
                    mainContainer, owner, quote, reaction, stateIcon, time);
        }
        // getResourceName turns the failed id into its full package:id/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers get either a complete binding or this exception, never a partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
