/*
 * Binds the document message bubble layout to typed view references. inflate builds the
 * adapter_dialog_doc tree, and bind finds fourteen children by id in a fixed order, including both
 * an AudioView and a FileView, so the layout must contain both. The root, cast to BubbleContainer,
 * is exposed through getRoot and as mainContainer. The first missing child stops binding with a
 * NullPointerException naming its resource, so a returned binding has every field set.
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
import im.actor.sdk.controllers.media.view.AudioView;
import im.actor.sdk.view.FileView;

public final class AdapterDialogDocBinding implements ViewBinding {
  /**
   * Root of the tree; getRoot returns it and mainContainer is the same object.
   */
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final FlexboxLayout badgeContainerFBL;

  @NonNull
  public final LinearLayout bubbleContainer;

  @NonNull
  public final TextView caption;

  @NonNull
  public final LinearLayout captionTimeContainer;

  @NonNull
  public final AppCompatImageView cpStateIcon;

  @NonNull
  public final TextView cpTime;

  /**
   * Required like every other child, so the layout must hold an AudioView with this id even for
   * messages that are not audio.
   */
  @NonNull
  public final AudioView dialogAudioFV;

  /**
   * Also required, so both this view and dialogAudioFV exist in every bound layout.
   */
  @NonNull
  public final FileView dialogDocFV;

  @NonNull
  public final LinearLayout docContainer;

  @NonNull
  public final TextView editedLabel;

  @NonNull
  public final AppCompatImageView forwardLine;

  @NonNull
  public final TextView forwardTv;

  /**
   * The root cast to BubbleContainer, not a descendant found by id.
   */
  @NonNull
  public final BubbleContainer mainContainer;

  @NonNull
  public final QuoteView quote;

  @NonNull
  public final TextView reaction;

  private AdapterDialogDocBinding(@NonNull BubbleContainer rootView,
      @NonNull FlexboxLayout badgeContainerFBL, @NonNull LinearLayout bubbleContainer,
      @NonNull TextView caption, @NonNull LinearLayout captionTimeContainer,
      @NonNull AppCompatImageView cpStateIcon, @NonNull TextView cpTime,
      @NonNull AudioView dialogAudioFV, @NonNull FileView dialogDocFV,
      @NonNull LinearLayout docContainer, @NonNull TextView editedLabel,
      @NonNull AppCompatImageView forwardLine, @NonNull TextView forwardTv,
      @NonNull BubbleContainer mainContainer, @NonNull QuoteView quote,
      @NonNull TextView reaction) {
    this.rootView = rootView;
    this.badgeContainerFBL = badgeContainerFBL;
    this.bubbleContainer = bubbleContainer;
    this.caption = caption;
    this.captionTimeContainer = captionTimeContainer;
    this.cpStateIcon = cpStateIcon;
    this.cpTime = cpTime;
    this.dialogAudioFV = dialogAudioFV;
    this.dialogDocFV = dialogDocFV;
    this.docContainer = docContainer;
    this.editedLabel = editedLabel;
    this.forwardLine = forwardLine;
    this.forwardTv = forwardTv;
    this.mainContainer = mainContainer;
    this.quote = quote;
    this.reaction = reaction;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  /**
   * Inflates without a container, so the root gets no parent layout params and is not attached.
   */
  @NonNull
  public static AdapterDialogDocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root itself; the parent only supplies layout params, and
   * addView runs only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static AdapterDialogDocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_dialog_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogDocBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, once a lookup returns null and the block is left, it still
    // identifies the failing view. Example: with the first six views present and dialogAudioFV
    // absent, id equals R.id.dialogAudioFV and the exception names that resource.
    int id;
    // Any null result breaks out of this block; the remaining lookups and the constructor are
    // skipped, and control reaches the exception below.
    missingId: {
      id = R.id.badgeContainerFBL;
      FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerFBL == null) {
        break missingId;
      }

      id = R.id.bubbleContainer;
      LinearLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleContainer == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.captionTimeContainer;
      LinearLayout captionTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (captionTimeContainer == null) {
        break missingId;
      }

      id = R.id.cp_stateIcon;
      AppCompatImageView cpStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (cpStateIcon == null) {
        break missingId;
      }

      id = R.id.cp_time;
      TextView cpTime = ViewBindings.findChildViewById(rootView, id);
      if (cpTime == null) {
        break missingId;
      }

      id = R.id.dialogAudioFV;
      AudioView dialogAudioFV = ViewBindings.findChildViewById(rootView, id);
      if (dialogAudioFV == null) {
        break missingId;
      }

      // Looked up after dialogAudioFV, so if both are missing only the audio view is reported.
      id = R.id.dialogDocFV;
      FileView dialogDocFV = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocFV == null) {
        break missingId;
      }

      id = R.id.docContainer;
      LinearLayout docContainer = ViewBindings.findChildViewById(rootView, id);
      if (docContainer == null) {
        break missingId;
      }

      id = R.id.editedLabel;
      TextView editedLabel = ViewBindings.findChildViewById(rootView, id);
      if (editedLabel == null) {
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

      // A cast rather than a lookup, so a root of another type fails here with ClassCastException,
      // not with the missing-view message.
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

      // Reached only after all fourteen lookups succeed; the root is passed both as rootView and
      // as mainContainer.
      return new AdapterDialogDocBinding((BubbleContainer) rootView, badgeContainerFBL,
          bubbleContainer, caption, captionTimeContainer, cpStateIcon, cpTime, dialogAudioFV,
          dialogDocFV, docContainer, editedLabel, forwardLine, forwardTv, mainContainer, quote,
          reaction);
    }
    // Only a break reaches this; getResourceName turns the missing id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
