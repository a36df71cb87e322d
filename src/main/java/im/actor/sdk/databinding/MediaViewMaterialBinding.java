/*
 * Binds the media_view_material layout: a ConstraintLayout root holding a center action frame and
 * icon, an AppCompatImageView image, a circular progress view and a duration label. inflate builds
 * the view tree and passes it to bind. bind looks up each child in a fixed order and either
 * returns a complete binding or throws with the name of the first ID it could not find.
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

import im.actor.sdk.R;

public final class MediaViewMaterialBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; this is the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout mediaViewCenterActionFL;

  @NonNull
  public final AppCompatImageView mediaViewCenterActionIV;

  /**
   * Looked up under R.id.mediaViewImageIV, a different ID from the image ID used by the other
   * media_view bindings, so it needs its own layout entry.
   */
  @NonNull
  public final AppCompatImageView mediaViewImageIV;

  @NonNull
  public final CircularView mediaViewProgressCV;

  @NonNull
  public final AppCompatTextView mediaViewVideoDurationTV;

  /**
   * Only bind calls this, after all five views are found.
   */
  private MediaViewMaterialBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout mediaViewCenterActionFL,
      @NonNull AppCompatImageView mediaViewCenterActionIV,
      @NonNull AppCompatImageView mediaViewImageIV, @NonNull CircularView mediaViewProgressCV,
      @NonNull AppCompatTextView mediaViewVideoDurationTV) {
    this.rootView = rootView;
    this.mediaViewCenterActionFL = mediaViewCenterActionFL;
    this.mediaViewCenterActionIV = mediaViewCenterActionIV;
    this.mediaViewImageIV = mediaViewImageIV;
    this.mediaViewProgressCV = mediaViewProgressCV;
    this.mediaViewVideoDurationTV = mediaViewVideoDurationTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaViewMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaViewMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching is done by addView, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.media_view_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaViewMaterialBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.mediaViewCenterActionFL;
      // On a null result, control leaves the labeled block with id still naming this view.
      FrameLayout mediaViewCenterActionFL = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewCenterActionFL == null) {
        break missingId;
      }

      id = R.id.mediaViewCenterActionIV;
      AppCompatImageView mediaViewCenterActionIV = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewCenterActionIV == null) {
        break missingId;
      }

      id = R.id.mediaViewImageIV;
      // The declared AppCompatImageView type decides the cast; a view of another type under this
      // ID throws ClassCastException.
      AppCompatImageView mediaViewImageIV = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewImageIV == null) {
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

      // The root cast runs last, so a wrong root type surfaces only after every child lookup has
      // passed.
      return new MediaViewMaterialBinding((ConstraintLayout) rootView, mediaViewCenterActionFL,
          mediaViewCenterActionIV, mediaViewImageIV, mediaViewProgressCV, mediaViewVideoDurationTV);
    }
    // id is the ID that produced the break. For example, if only the progress view is missing, the
    // message carries the resource name of R.id.mediaViewProgressCV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
