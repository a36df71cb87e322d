/*
 * Binds the adapter_dialog_text layout to typed references to its views. inflate builds the view
 * tree from the layout and hands the root to bind. bind looks up each required child by resource
 * ID, casts the root to BubbleContainer, and only then calls the private constructor. If any
 * required child is absent, bind throws a NullPointerException naming the first missing ID, so a
 * binding that is returned has every field set.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;
import im.actor.sdk.view.link.LinkPreview;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so a
 * binding keeps pointing at the views found when it was made.
 */
public final class AdapterDialogTextBinding implements ViewBinding {
  /**
   * Same object as mainContainer; getRoot returns it with the narrower BubbleContainer type
   * instead of plain View.
   */
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final FlexboxLayout badgeContainerFBL;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView editedLabel;

  /**
   * Typed as ConstraintLayout here. The generic lookup in bind casts at the assignment, so an
   * fl_bubble of another type fails with ClassCastException rather than the missing-ID error.
   */
  @NonNull
  public final ConstraintLayout flBubble;

  @NonNull
  public final AppCompatImageView forwardLine;

  @NonNull
  public final TextView forwardTv;

  /**
   * This is the root itself, not a child, and bind fills it by a cast instead of a lookup.
   */
  @NonNull
  public final BubbleContainer mainContainer;

  @NonNull
  public final QuoteView quote;

  @NonNull
  public final TextView reaction;

  @NonNull
  public final LinkPreview richLinkView;

  @NonNull
  public final AppCompatImageView stateIcon;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvText;

  private AdapterDialogTextBinding(@NonNull BubbleContainer rootView,
      @NonNull FlexboxLayout badgeContainerFBL, @NonNull LinearLayout contentContainer,
      @NonNull TextView editedLabel, @NonNull ConstraintLayout flBubble,
      @NonNull AppCompatImageView forwardLine, @NonNull TextView forwardTv,
      @NonNull BubbleContainer mainContainer, @NonNull QuoteView quote, @NonNull TextView reaction,
      @NonNull LinkPreview richLinkView, @NonNull AppCompatImageView stateIcon,
      @NonNull TextView time, @NonNull TextView tvName, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.badgeContainerFBL = badgeContainerFBL;
    this.contentContainer = contentContainer;
    this.editedLabel = editedLabel;
    this.flBubble = flBubble;
    this.forwardLine = forwardLine;
    this.forwardTv = forwardTv;
    this.mainContainer = mainContainer;
    this.quote = quote;
    this.reaction = reaction;
    this.richLinkView = richLinkView;
    this.stateIcon = stateIcon;
    this.time = time;
    this.tvName = tvName;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDialogTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attachment is
    // always false here and is done by hand below, so both paths reach the same bind call.
    View root = inflater.inflate(R.layout.adapter_dialog_text, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogTextBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the throw below. Because id is set before each
    // lookup, it still holds the ID that was not found. Lookups run in a fixed order, so if two
    // views are missing, the earlier one is reported.
    missingId: {
      id = R.id.badgeContainerFBL;
      FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerFBL == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.editedLabel;
      TextView editedLabel = ViewBindings.findChildViewById(rootView, id);
      if (editedLabel == null) {
        break missingId;
      }

      id = R.id.fl_bubble;
      ConstraintLayout flBubble = ViewBindings.findChildViewById(rootView, id);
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

      // No lookup happens here. If the root is not a BubbleContainer, this cast throws
      // ClassCastException, not the missing-view exception.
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

      id = R.id.richLinkView;
      LinkPreview richLinkView = ViewBindings.findChildViewById(rootView, id);
      if (richLinkView == null) {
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

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned views, which is what makes the @NonNull
      // annotations on the fields hold.
      return new AdapterDialogTextBinding((BubbleContainer) rootView, badgeContainerFBL,
          contentContainer, editedLabel, flBubble, forwardLine, forwardTv, mainContainer, quote,
          reaction, richLinkView, stateIcon, time, tvName, tvText);
    }
    // Reached only by a break. getResourceName turns the numeric ID into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
