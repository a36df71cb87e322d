/*
 * Binds the views of the adapter_dialog_locaton layout to typed final fields. inflate produces the
 * root view and passes it to bind. bind finds each required child by id in a fixed order and calls
 * the private constructor only when all of them exist; otherwise it throws and names the first
 * missing id. The root must be a BubbleContainer, which is exposed by getRoot() and also stored as
 * mainContainer.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogLocatonBinding implements ViewBinding {
    /**
     * The same object as mainContainer, because bind casts the same root for both.
     */
    @NonNull
    private final BubbleContainer rootView;

    @NonNull
    public final FlexboxLayout badgeContainerFBL;

    /**
     * A ConstraintLayout child found by R.id.bubbleContainer. It is not the root, whose type is
     * BubbleContainer.
     */
    @NonNull
    public final ConstraintLayout bubbleContainer;

    @NonNull
    public final AppCompatImageView forwardLine;

    @NonNull
    public final TextView forwardTv;

    @NonNull
    public final SimpleDraweeView image;

    @NonNull
    public final ConstraintLayout locationContainer;

    /**
     * Filled by casting the root rather than by a lookup, so it can never cause the missing-view
     * error.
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
     * Reached only from bind once all eleven child lookups have succeeded. The arguments are
     * positional, and swapping two of the same type would compile but bind the wrong views.
     */
    private AdapterDialogLocatonBinding(@NonNull BubbleContainer rootView,
            @NonNull FlexboxLayout badgeContainerFBL, @NonNull ConstraintLayout bubbleContainer,
            @NonNull AppCompatImageView forwardLine, @NonNull TextView forwardTv,
            @NonNull SimpleDraweeView image, @NonNull ConstraintLayout locationContainer,
            @NonNull BubbleContainer mainContainer, @NonNull QuoteView quote,
            @NonNull TextView reaction, @NonNull AppCompatImageView stateIcon,
            @NonNull TextView time) {
        this.rootView = rootView;
        this.badgeContainerFBL = badgeContainerFBL;
        this.bubbleContainer = bubbleContainer;
        this.forwardLine = forwardLine;
        this.forwardTv = forwardTv;
        this.image = image;
        this.locationContainer = locationContainer;
        this.mainContainer = mainContainer;
        this.quote = quote;
        this.reaction = reaction;
        this.stateIcon = stateIcon;
        this.time = time;
    }

    @Override
    @NonNull
    public BubbleContainer getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterDialogLocatonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterDialogLocatonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here so the inflated root, not the parent, comes back for bind.
        // The parent still supplies layout params.
        View root = inflater.inflate(R.layout.adapter_dialog_locaton, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterDialogLocatonBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // The block is left only by break, with id set to the lookup that found nothing. For
        // example, if image and quote are both absent, the error names image, because image is
        // checked first.
        missingId: {
            id = R.id.badgeContainerFBL;
            FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
            if (badgeContainerFBL == null) {
                break missingId;
            }

            id = R.id.bubbleContainer;
            ConstraintLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
            if (bubbleContainer == null) {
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

            id = R.id.image;
            SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.locationContainer;
            ConstraintLayout locationContainer = ViewBindings.findChildViewById(rootView, id);
            if (locationContainer == null) {
                break missingId;
            }

            // A root that is not a BubbleContainer fails here with ClassCastException, after the
            // six lookups above have passed.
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

            // All view fields are non-null at this point, because each lookup before it either
            // succeeded or jumped out of the block.
            return new AdapterDialogLocatonBinding((BubbleContainer) rootView, badgeContainerFBL,
                    bubbleContainer, forwardLine, forwardTv, image, locationContainer, mainContainer,
                    quote, reaction, stateIcon, time);
        }
        // The id is turned into its package:id/name string so the message shows which view the
        // layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
