/*
 * Gives typed access to the five child views of the media_view layout: a center action frame and
 * its icon, a drawee image, a circular progress view and a duration label. inflate creates the
 * tree and passes it to bind. bind resolves each child by ID and returns a binding only when all
 * five exist; otherwise it throws with the missing ID's resource name.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.droidkit.progress.CircularView;
import com.facebook.drawee.view.SimpleDraweeView;

import im.actor.sdk.R;

public final class MediaViewBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the same view that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout mediaViewCenterActionFL;

  @NonNull
  public final AppCompatImageView mediaViewCenterActionIV;

  @NonNull
  public final SimpleDraweeView mediaViewImageDV;

  @NonNull
  public final CircularView mediaViewProgressCV;

  @NonNull
  public final AppCompatTextView mediaViewVideoDurationTV;

  /**
   * Reached only from bind once all five lookups have succeeded, so no field is ever null.
   */
  private MediaViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout mediaViewCenterActionFL,
      @NonNull AppCompatImageView mediaViewCenterActionIV,
      @NonNull SimpleDraweeView mediaViewImageDV, @NonNull CircularView mediaViewProgressCV,
      @NonNull AppCompatTextView mediaViewVideoDurationTV) {
    this.rootView = rootView;
    this.mediaViewCenterActionFL = mediaViewCenterActionFL;
    this.mediaViewCenterActionIV = mediaViewCenterActionIV;
    this.mediaViewImageDV = mediaViewImageDV;
    this.mediaViewProgressCV = mediaViewProgressCV;
    this.mediaViewVideoDurationTV = mediaViewVideoDurationTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form leaves the root detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build layout params. Attaching happens separately, and a
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.media_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.mediaViewCenterActionFL;
      // Each lookup assigns id first, so a null result leaves id pointing at exactly the view that
      // could not be found.
      FrameLayout mediaViewCenterActionFL = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewCenterActionFL == null) {
        break missingId;
      }

      id = R.id.mediaViewCenterActionIV;
      AppCompatImageView mediaViewCenterActionIV = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewCenterActionIV == null) {
        break missingId;
      }

      id = R.id.mediaViewImageDV;
      // The declared type decides the cast, so the view with this ID must be a SimpleDraweeView or
      // the assignment throws ClassCastException.
      SimpleDraweeView mediaViewImageDV = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewImageDV == null) {
        break missingId;
      }

      id = R.id.mediaViewProgressCV;
      CircularView mediaViewProgressCV = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewProgressCV == null) {
        break missingId;
      }

      id = R.id.mediaViewVideoDurationTV;
      AppCompatTextView mediaViewVideoDurationTV = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewVideoDurationTV == null) {
        break missingId;
      }

      // The root cast runs only after every child is found, so a layout that has all the IDs but a
      // non-ConstraintLayout root fails here with ClassCastException.
      return new MediaViewBinding((ConstraintLayout) rootView, mediaViewCenterActionFL,
          mediaViewCenterActionIV, mediaViewImageDV, mediaViewProgressCV, mediaViewVideoDurationTV);
    }
    // id here is the ID that produced the break. For example, a missing duration label yields the
    // resource name of R.id.mediaViewVideoDurationTV in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
