/*
 * Holds typed references to the views of the adapter_dialog_photo layout, whose root is a
 * BubbleContainer, so callers can reach each child without repeated id lookups. Either inflate
 * overload inflates the layout and hands the new root to bind. bind resolves each required child
 * by id in a fixed order and passes them all to the private constructor. bind can also be called
 * directly on a view that was inflated elsewhere. Every field is final and set once, and any
 * absent child makes bind throw instead of returning a partial binding.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.droidkit.progress.CircularView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogPhotoBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the value getRoot returns; it is the same object as
   * mainContainer, because bind casts rootView for both.
   */
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final FlexboxLayout badgeContainerFBL;

  @NonNull
  public final ConstraintLayout bubbleContainer;

  @NonNull
  public final TextView caption;

  @NonNull
  public final LinearLayout captionTimeContainer;

  @NonNull
  public final AppCompatImageView contentIcon;

  /**
   * Bound to the child with id cp_editedLabel; cpStateIcon and cpTime below map the same way from
   * cp_stateIcon and cp_time. editedLabel, stateIcon and time are separate views found by their
   * own ids.
   */
  @NonNull
  public final TextView cpEditedLabel;

  @NonNull
  public final AppCompatImageView cpStateIcon;

  @NonNull
  public final TextView cpTime;

  @NonNull
  public final AppCompatTextView duration;

  @NonNull
  public final TextView editedLabel;

  @NonNull
  public final AppCompatImageView forwardLine;

  @NonNull
  public final TextView forwardTv;

  @NonNull
  public final TextView gifDuration;

  @NonNull
  public final SimpleDraweeView image;

  /**
   * Not a child lookup: bind assigns the root itself here, so changes made through mainContainer
   * affect the same view that getRoot returns.
   */
  @NonNull
  public final BubbleContainer mainContainer;

  @NonNull
  public final FrameLayout photoContainer;

  /**
   * Typed as plain View, so callers get only the base View API here unless they cast.
   */
  @NonNull
  public final View photoOverlay;

  @NonNull
  public final LinearLayout photoTimeContainer;

  @NonNull
  public final FrameLayout progressBg;

  @NonNull
  public final CircularView progressView;

  @NonNull
  public final QuoteView quote;

  @NonNull
  public final TextView reaction;

  @NonNull
  public final AppCompatImageView stateIcon;

  @NonNull
  public final TextView time;

  @NonNull
  public final AppCompatImageView videoContentIcon;

  @NonNull
  public final LinearLayout videoDurationContainerLL;

  @NonNull
  public final FrameLayout videoProgressBg;

  @NonNull
  public final CircularView videoProgressView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself only stores the references.
   */
  private AdapterDialogPhotoBinding(@NonNull BubbleContainer rootView,
      @NonNull FlexboxLayout badgeContainerFBL, @NonNull ConstraintLayout bubbleContainer,
      @NonNull TextView caption, @NonNull LinearLayout captionTimeContainer,
      @NonNull AppCompatImageView contentIcon, @NonNull TextView cpEditedLabel,
      @NonNull AppCompatImageView cpStateIcon, @NonNull TextView cpTime,
      @NonNull AppCompatTextView duration, @NonNull TextView editedLabel,
      @NonNull AppCompatImageView forwardLine, @NonNull TextView forwardTv,
      @NonNull TextView gifDuration, @NonNull SimpleDraweeView image,
      @NonNull BubbleContainer mainContainer, @NonNull FrameLayout photoContainer,
      @NonNull View photoOverlay, @NonNull LinearLayout photoTimeContainer,
      @NonNull FrameLayout progressBg, @NonNull CircularView progressView, @NonNull QuoteView quote,
      @NonNull TextView reaction, @NonNull AppCompatImageView stateIcon, @NonNull TextView time,
      @NonNull AppCompatImageView videoContentIcon,
      @NonNull LinearLayout videoDurationContainerLL, @NonNull FrameLayout videoProgressBg,
      @NonNull CircularView videoProgressView) {
    this.rootView = rootView;
    this.badgeContainerFBL = badgeContainerFBL;
    this.bubbleContainer = bubbleContainer;
    this.caption = caption;
    this.captionTimeContainer = captionTimeContainer;
    this.contentIcon = contentIcon;
    this.cpEditedLabel = cpEditedLabel;
    this.cpStateIcon = cpStateIcon;
    this.cpTime = cpTime;
    this.duration = duration;
    this.editedLabel = editedLabel;
    this.forwardLine = forwardLine;
    this.forwardTv = forwardTv;
    this.gifDuration = gifDuration;
    this.image = image;
    this.mainContainer = mainContainer;
    this.photoContainer = photoContainer;
    this.photoOverlay = photoOverlay;
    this.photoTimeContainer = photoTimeContainer;
    this.progressBg = progressBg;
    this.progressView = progressView;
    this.quote = quote;
    this.reaction = reaction;
    this.stateIcon = stateIcon;
    this.time = time;
    this.videoContentIcon = videoContentIcon;
    this.videoDurationContainerLL = videoDurationContainerLL;
    this.videoProgressBg = videoProgressBg;
    this.videoProgressView = videoProgressView;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is inflated without layout parameters from a parent and is not
   * attached anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static AdapterDialogPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDialogPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // parameters for the root. With true, LayoutInflater would return the parent instead of the
    // layout's root, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.adapter_dialog_photo, parent, false);
    // Requires a non-null parent whenever attachToParent is true; with a null parent the addView
    // call below throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogPhotoBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code that follows it, so
    // only a complete set of views reaches the return inside.
    missingId: {
      // id always holds the id most recently looked up, so after a break it names exactly the
      // absent view. For example, if badgeContainerFBL and bubbleContainer are found but caption
      // is not, id equals R.id.caption when the block exits.
      id = R.id.badgeContainerFBL;
      // findChildViewById searches under rootView and yields null when no descendant has the id.
      // Its result is cast to the declared type, so a view of another class with this id fails
      // with ClassCastException rather than the missing-view error.
      FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerFBL == null) {
        break missingId;
      }

      id = R.id.bubbleContainer;
      ConstraintLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.contentIcon;
      AppCompatImageView contentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentIcon == null) {
        break missingId;
      }

      id = R.id.cp_editedLabel;
      TextView cpEditedLabel = ViewBindings.findChildViewById(rootView, id);
      if (cpEditedLabel == null) {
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

      id = R.id.duration;
      AppCompatTextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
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

      id = R.id.gifDuration;
      TextView gifDuration = ViewBindings.findChildViewById(rootView, id);
      if (gifDuration == null) {
        break missingId;
      }

      id = R.id.image;
      SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root itself is reused for mainContainer, so id is not changed and nothing is searched.
      // If rootView is not a BubbleContainer, this cast throws ClassCastException here rather than
      // reporting a missing view.
      BubbleContainer mainContainer = (BubbleContainer) rootView;

      id = R.id.photoContainer;
      FrameLayout photoContainer = ViewBindings.findChildViewById(rootView, id);
      if (photoContainer == null) {
        break missingId;
      }

      id = R.id.photoOverlay;
      View photoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (photoOverlay == null) {
        break missingId;
      }

      id = R.id.photoTimeContainer;
      LinearLayout photoTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (photoTimeContainer == null) {
        break missingId;
      }

      id = R.id.progressBg;
      FrameLayout progressBg = ViewBindings.findChildViewById(rootView, id);
      if (progressBg == null) {
        break missingId;
      }

      id = R.id.progressView;
      CircularView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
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

      id = R.id.videoContentIcon;
      AppCompatImageView videoContentIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoContentIcon == null) {
        break missingId;
      }

      id = R.id.videoDurationContainerLL;
      LinearLayout videoDurationContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (videoDurationContainerLL == null) {
        break missingId;
      }

      id = R.id.videoProgressBg;
      FrameLayout videoProgressBg = ViewBindings.findChildViewById(rootView, id);
      if (videoProgressBg == null) {
        break missingId;
      }

      id = R.id.videoProgressView;
      CircularView videoProgressView = ViewBindings.findChildViewById(rootView, id);
      if (videoProgressView == null) {
        break missingId;
      }

      // Reached only when all 27 child lookups have succeeded; the root is cast again for the
      // private rootView field.
      return new AdapterDialogPhotoBinding((BubbleContainer) rootView, badgeContainerFBL,
          bubbleContainer, caption, captionTimeContainer, contentIcon, cpEditedLabel, cpStateIcon,
          cpTime, duration, editedLabel, forwardLine, forwardTv, gifDuration, image, mainContainer,
          photoContainer, photoOverlay, photoTimeContainer, progressBg, progressView, quote,
          reaction, stateIcon, time, videoContentIcon, videoDurationContainerLL, videoProgressBg,
          videoProgressView);
    }
    // Turns the numeric id into its resource name of the form package:id/entry, such as one ending
    // in id/caption, so the message shows a readable name instead of a raw integer. Callers that
    // handle a missing view must catch NullPointerException, the type thrown here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
