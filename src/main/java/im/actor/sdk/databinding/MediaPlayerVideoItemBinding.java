/*
 * Wraps the media_player_video_item layout so callers reach its six child views through typed
 * final fields instead of repeated ID lookups. Both inflate overloads build the view tree and pass
 * it to bind. bind finds each child by ID in a fixed order and either returns a fully populated
 * binding or throws, naming the first absent ID. The private constructor is called only from bind,
 * so every instance holds non-null views that come from one inflated tree.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.droidkit.progress.CircularView;

import im.actor.sdk.R;

/**
 * Holds a ConstraintLayout root together with its action button, center frame, player, circular
 * progress, stream progress bar and scalable thumbnail. The fields are final and set once, so each
 * inflated tree needs its own binding.
 */
public final class MediaPlayerVideoItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows the ViewBinding contract
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView mediaPlayerVideoItemActionBtnIV;

  @NonNull
  public final FrameLayout mediaPlayerVideoItemCenterActionsFL;

  @NonNull
  public final PlayerView mediaPlayerVideoItemPlayerViewSPV;

  @NonNull
  public final CircularView mediaPlayerVideoItemProgressBarCV;

  @NonNull
  public final ProgressBar mediaPlayerVideoItemStreamReadyPB;

  @NonNull
  public final SubsamplingScaleImageView mediaPlayerVideoItemThumbnailIV;

  /**
   * Called only by bind, and only after every lookup has returned a non-null view.
   */
  private MediaPlayerVideoItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView mediaPlayerVideoItemActionBtnIV,
      @NonNull FrameLayout mediaPlayerVideoItemCenterActionsFL,
      @NonNull PlayerView mediaPlayerVideoItemPlayerViewSPV,
      @NonNull CircularView mediaPlayerVideoItemProgressBarCV,
      @NonNull ProgressBar mediaPlayerVideoItemStreamReadyPB,
      @NonNull SubsamplingScaleImageView mediaPlayerVideoItemThumbnailIV) {
    this.rootView = rootView;
    this.mediaPlayerVideoItemActionBtnIV = mediaPlayerVideoItemActionBtnIV;
    this.mediaPlayerVideoItemCenterActionsFL = mediaPlayerVideoItemCenterActionsFL;
    this.mediaPlayerVideoItemPlayerViewSPV = mediaPlayerVideoItemPlayerViewSPV;
    this.mediaPlayerVideoItemProgressBarCV = mediaPlayerVideoItemProgressBarCV;
    this.mediaPlayerVideoItemStreamReadyPB = mediaPlayerVideoItemStreamReadyPB;
    this.mediaPlayerVideoItemThumbnailIV = mediaPlayerVideoItemThumbnailIV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPlayerVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaPlayerVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater derive layout params from parent without adding
    // the view. The explicit addView below does the attaching, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.media_player_video_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPlayerVideoItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.mediaPlayerVideoItemActionBtnIV;
      // findChildViewById looks up a view with this ID under rootView and returns null when none
      // matches. A null breaks out of the labeled block with id still holding this entry.
      AppCompatImageView mediaPlayerVideoItemActionBtnIV = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlayerVideoItemActionBtnIV == null) {
        break missingId;
      }

      id = R.id.mediaPlayerVideoItemCenterActionsFL;
      FrameLayout mediaPlayerVideoItemCenterActionsFL = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlayerVideoItemCenterActionsFL == null) {
        break missingId;
      }

      id = R.id.mediaPlayerVideoItemPlayerViewSPV;
      PlayerView mediaPlayerVideoItemPlayerViewSPV = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlayerVideoItemPlayerViewSPV == null) {
        break missingId;
      }

      id = R.id.mediaPlayerVideoItemProgressBarCV;
      CircularView mediaPlayerVideoItemProgressBarCV = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlayerVideoItemProgressBarCV == null) {
        break missingId;
      }

      id = R.id.mediaPlayerVideoItemStreamReadyPB;
      ProgressBar mediaPlayerVideoItemStreamReadyPB = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlayerVideoItemStreamReadyPB == null) {
        break missingId;
      }

      id = R.id.mediaPlayerVideoItemThumbnailIV;
      SubsamplingScaleImageView mediaPlayerVideoItemThumbnailIV = ViewBindings.findChildViewById(rootView, id);
      if (mediaPlayerVideoItemThumbnailIV == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. A different root type throws
      // ClassCastException here, even when every child was found.
      return new MediaPlayerVideoItemBinding((ConstraintLayout) rootView,
          mediaPlayerVideoItemActionBtnIV, mediaPlayerVideoItemCenterActionsFL,
          mediaPlayerVideoItemPlayerViewSPV, mediaPlayerVideoItemProgressBarCV,
          mediaPlayerVideoItemStreamReadyPB, mediaPlayerVideoItemThumbnailIV);
    }
    // Reached only through a break, so id holds the last ID tried. For example, if the action
    // button and center frame are found but the player view is not, id is
    // R.id.mediaPlayerVideoItemPlayerViewSPV, and getResourceName returns its full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's non-null contract: a binding either has
    // every view or is never created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
