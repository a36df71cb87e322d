/*
 * Binds the media_view_flexible layout, which has the same action frame, icon, progress view and
 * duration label as media_view, but with a plain AppCompatImageView under the image ID. The root
 * ConstraintLayout is exposed twice: once privately through getRoot and once publicly as
 * mediaViewCL. inflate builds the tree and bind fills the binding or throws with the first missing
 * ID's name.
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

public final class MediaViewFlexibleBinding implements ViewBinding {
  /**
   * Same object as mediaViewCL; getRoot returns it with the ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by ID: bind casts the root view itself into this field, so it cannot be missing
   * and always equals getRoot().
   */
  @NonNull
  public final ConstraintLayout mediaViewCL;

  @NonNull
  public final FrameLayout mediaViewCenterActionFL;

  @NonNull
  public final AppCompatImageView mediaViewCenterActionIV;

  /**
   * Declared as AppCompatImageView here, unlike the SimpleDraweeView under the same ID in
   * MediaViewBinding. Code that switches between the two layouts cannot treat this field as a
   * drawee.
   */
  @NonNull
  public final AppCompatImageView mediaViewImageDV;

  @NonNull
  public final CircularView mediaViewProgressCV;

  @NonNull
  public final AppCompatTextView mediaViewVideoDurationTV;

  /**
   * Called only by bind with views taken from one tree; rootView and mediaViewCL are the same
   * instance.
   */
  private MediaViewFlexibleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mediaViewCL, @NonNull FrameLayout mediaViewCenterActionFL,
      @NonNull AppCompatImageView mediaViewCenterActionIV,
      @NonNull AppCompatImageView mediaViewImageDV, @NonNull CircularView mediaViewProgressCV,
      @NonNull AppCompatTextView mediaViewVideoDurationTV) {
    this.rootView = rootView;
    this.mediaViewCL = mediaViewCL;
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
  public static MediaViewFlexibleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaViewFlexibleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. With attachToParent true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.media_view_flexible, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaViewFlexibleBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child ID is checked.
      ConstraintLayout mediaViewCL = (ConstraintLayout) rootView;

      id = R.id.mediaViewCenterActionFL;
      // A null result breaks out with id set to this entry, and the resource name of that ID goes
      // into the exception.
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
      AppCompatImageView mediaViewImageDV = ViewBindings.findChildViewById(rootView, id);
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

      // The root is cast a second time for rootView, giving the same reference already held in
      // mediaViewCL.
      return new MediaViewFlexibleBinding((ConstraintLayout) rootView, mediaViewCL,
          mediaViewCenterActionFL, mediaViewCenterActionIV, mediaViewImageDV, mediaViewProgressCV,
          mediaViewVideoDurationTV);
    }
    // Only a failed lookup reaches here. For example, if the image view is absent, id is
    // R.id.mediaViewImageDV and its package:type/entry name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
