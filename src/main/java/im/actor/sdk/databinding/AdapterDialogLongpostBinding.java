/*
 * Binds the views of the adapter_dialog_longpost layout to typed final fields, giving callers
 * direct access to the post text, image, button and status views. The flow runs from inflate to
 * bind to the private constructor, and bind also works alone on a view that is already inflated.
 * bind checks the children in a fixed order, so a layout missing several of them reports only the
 * first one in that order. The root must be a BubbleContainer; it is returned by getRoot() and
 * also held in mainContainer, so both refer to one object.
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
import com.google.android.material.button.MaterialButton;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogLongpostBinding implements ViewBinding {
    /**
     * Holds the same BubbleContainer as mainContainer, because both come from casting the one root
     * passed to bind.
     */
    @NonNull
    private final BubbleContainer rootView;

    @NonNull
    public final FlexboxLayout badgeContainerFBL;

    @NonNull
    public final TextView editedLabel;

    /**
     * Looked up under R.id.fl_bubble, which is spelled differently from this field name.
     */
    @NonNull
    public final LinearLayout flBubble;

    @NonNull
    public final AppCompatImageView forwardLine;

    @NonNull
    public final TextView forwardTv;

    @NonNull
    public final AppCompatImageView longpostFirstImageIV;

    @NonNull
    public final TextView longpostHolderBodyTV;

    @NonNull
    public final TextView longpostHolderTitleTV;

    @NonNull
    public final MaterialButton longpostShowFullBT;

    @NonNull
    public final TextView longpostSourceTitleLinkTV;

    /**
     * Taken from the root by a cast, not found as a child, so no id check covers it.
     */
    @NonNull
    public final BubbleContainer mainContainer;

    @NonNull
    public final QuoteView quote;

    @NonNull
    public final TextView reaction;

    @NonNull
    public final AppCompatImageView stateIcon;

    @NonNull
    public final TextView time;

    /**
     * Private, so instances come only from bind, after all fifteen view fields have been found
     * non-null. Several parameters share the TextView type, so an argument swap would compile
     * silently and wire views to the wrong fields.
     */
    private AdapterDialogLongpostBinding(@NonNull BubbleContainer rootView,
            @NonNull FlexboxLayout badgeContainerFBL, @NonNull TextView editedLabel,
            @NonNull LinearLayout flBubble, @NonNull AppCompatImageView forwardLine,
            @NonNull TextView forwardTv, @NonNull AppCompatImageView longpostFirstImageIV,
            @NonNull TextView longpostHolderBodyTV, @NonNull TextView longpostHolderTitleTV,
            @NonNull MaterialButton longpostShowFullBT,
            @NonNull TextView longpostSourceTitleLinkTV, @NonNull BubbleContainer mainContainer,
            @NonNull QuoteView quote, @NonNull TextView reaction,
            @NonNull AppCompatImageView stateIcon, @NonNull TextView time) {
        this.rootView = rootView;
        this.badgeContainerFBL = badgeContainerFBL;
        this.editedLabel = editedLabel;
        this.flBubble = flBubble;
        this.forwardLine = forwardLine;
        this.forwardTv = forwardTv;
        this.longpostFirstImageIV = longpostFirstImageIV;
        this.longpostHolderBodyTV = longpostHolderBodyTV;
        this.longpostHolderTitleTV = longpostHolderTitleTV;
        this.longpostShowFullBT = longpostShowFullBT;
        this.longpostSourceTitleLinkTV = longpostSourceTitleLinkTV;
        this.mainContainer = mainContainer;
        this.quote = quote;
        this.reaction = reaction;
        this.stateIcon = stateIcon;
        this.time = time;
    }

    /**
     * Returns the root with its BubbleContainer type intact, so callers can use it without
     * casting.
     */
    @Override
    @NonNull
    public BubbleContainer getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no parent-derived layout params and stays detached.
     */
    @NonNull
    public static AdapterDialogLongpostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterDialogLongpostBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is forced to false because LayoutInflater would otherwise return the parent,
        // while bind must receive the inflated root. The parent is still passed so the root gets
        // its layout params.
        View root = inflater.inflate(R.layout.adapter_dialog_longpost, parent, false);
        // Only when attaching must parent be non-null; addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterDialogLongpostBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Any lookup that comes back null breaks out of the block with id still set to that
        // lookup's id. A complete layout instead returns from inside the block. Example: with
        // editedLabel and time both absent, the message names editedLabel, because it is checked
        // second and time last.
        missingId: {
            id = R.id.badgeContainerFBL;
            FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
            if (badgeContainerFBL == null) {
                break missingId;
            }

            id = R.id.editedLabel;
            TextView editedLabel = ViewBindings.findChildViewById(rootView, id);
            if (editedLabel == null) {
                break missingId;
            }

            id = R.id.fl_bubble;
            LinearLayout flBubble = ViewBindings.findChildViewById(rootView, id);
            if (flBubble == null) {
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

            id = R.id.longpostFirstImageIV;
            AppCompatImageView longpostFirstImageIV = ViewBindings.findChildViewById(rootView, id);
            if (longpostFirstImageIV == null) {
                break missingId;
            }

            id = R.id.longpostHolderBodyTV;
            TextView longpostHolderBodyTV = ViewBindings.findChildViewById(rootView, id);
            if (longpostHolderBodyTV == null) {
                break missingId;
            }

            id = R.id.longpostHolderTitleTV;
            TextView longpostHolderTitleTV = ViewBindings.findChildViewById(rootView, id);
            if (longpostHolderTitleTV == null) {
                break missingId;
            }

            id = R.id.longpostShowFullBT;
            MaterialButton longpostShowFullBT = ViewBindings.findChildViewById(rootView, id);
            if (longpostShowFullBT == null) {
                break missingId;
            }

            id = R.id.longpostSourceTitleLinkTV;
            TextView longpostSourceTitleLinkTV = ViewBindings.findChildViewById(rootView, id);
            if (longpostSourceTitleLinkTV == null) {
                break missingId;
            }

            // If the root is some other view type, this cast throws ClassCastException. That
            // happens only once the ten lookups above have all passed, and it bypasses the
            // missing-view message.
            BubbleContainer mainContainer = (BubbleContainer) rootView;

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

            // Reached only when every lookup found its view, so the constructor never receives
            // null.
            return new AdapterDialogLongpostBinding((BubbleContainer) rootView, badgeContainerFBL,
                    editedLabel, flBubble, forwardLine, forwardTv, longpostFirstImageIV,
                    longpostHolderBodyTV, longpostHolderTitleTV, longpostShowFullBT,
                    longpostSourceTitleLinkTV, mainContainer, quote, reaction, stateIcon, time);
        }
        // The id left by the failed lookup is resolved to its package:id/name string for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // The error is thrown instead of returning a binding with absent views, so callers never
        // see a partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
