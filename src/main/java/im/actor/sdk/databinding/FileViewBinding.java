/*
 * Binds the file_view layout: a ConstraintLayout root plus fourteen child views, among them two
 * nested ConstraintLayouts, two MaterialCardViews, a Fresco SimpleDraweeView, a CircularView, a
 * FrameLayout, a ProgressBar, text views and image views. inflate builds the tree and hands it to
 * bind, which resolves all fourteen children by id in a fixed order. The private constructor only
 * stores what bind found, so every public field is non-null once an instance exists, and a layout
 * lacking any one id makes bind throw instead.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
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
import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;

public final class FileViewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView fileImage;

  @NonNull
  public final MaterialCardView fileImageCV;

  /**
   * Both fileViewFileRootCL and fileViewPhotoRootCL are required: bind fails if the layout lacks
   * either, so any layout meant for this binding must keep both ids.
   */
  @NonNull
  public final ConstraintLayout fileViewFileRootCL;

  @NonNull
  public final FrameLayout fileViewPhotoCenterActionFL;

  @NonNull
  public final AppCompatImageView fileViewPhotoCenterActionIV;

  /**
   * Fresco view; bind only finds it, and no image is set on it here.
   */
  @NonNull
  public final SimpleDraweeView fileViewPhotoImageDV;

  @NonNull
  public final CircularView fileViewPhotoProgressCV;

  @NonNull
  public final ConstraintLayout fileViewPhotoRootCL;

  @NonNull
  public final MaterialCardView fileViewPhotoVideoDurationRootCV;

  @NonNull
  public final AppCompatTextView fileViewPhotoVideoDurationTV;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatImageView sign;

  @NonNull
  public final TextView sizeAndDate;

  /**
   * Several parameters share a type (three AppCompatImageViews, two ConstraintLayouts, two
   * MaterialCardViews, two TextViews), so swapping two of them in the call at the end of bind
   * would still compile and bind the wrong views.
   */
  private FileViewBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView fileImage,
      @NonNull MaterialCardView fileImageCV, @NonNull ConstraintLayout fileViewFileRootCL,
      @NonNull FrameLayout fileViewPhotoCenterActionFL,
      @NonNull AppCompatImageView fileViewPhotoCenterActionIV,
      @NonNull SimpleDraweeView fileViewPhotoImageDV,
      @NonNull CircularView fileViewPhotoProgressCV, @NonNull ConstraintLayout fileViewPhotoRootCL,
      @NonNull MaterialCardView fileViewPhotoVideoDurationRootCV,
      @NonNull AppCompatTextView fileViewPhotoVideoDurationTV, @NonNull TextView name,
      @NonNull ProgressBar progressBar, @NonNull AppCompatImageView sign,
      @NonNull TextView sizeAndDate) {
    this.rootView = rootView;
    this.fileImage = fileImage;
    this.fileImageCV = fileImageCV;
    this.fileViewFileRootCL = fileViewFileRootCL;
    this.fileViewPhotoCenterActionFL = fileViewPhotoCenterActionFL;
    this.fileViewPhotoCenterActionIV = fileViewPhotoCenterActionIV;
    this.fileViewPhotoImageDV = fileViewPhotoImageDV;
    this.fileViewPhotoProgressCV = fileViewPhotoProgressCV;
    this.fileViewPhotoRootCL = fileViewPhotoRootCL;
    this.fileViewPhotoVideoDurationRootCV = fileViewPhotoVideoDurationRootCV;
    this.fileViewPhotoVideoDurationTV = fileViewPhotoVideoDurationTV;
    this.name = name;
    this.progressBar = progressBar;
    this.sign = sign;
    this.sizeAndDate = sizeAndDate;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind; after the one-argument inflate it
   * is still detached and must be added to a parent by the caller.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is detached and has no container layout params.
   */
  @NonNull
  public static FileViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so parent only supplies layout params; attaching happens through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.file_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which then names it in the error.
    int id;
    // Lookups run in the order below and stop at the first miss: if, say, both name and sign are
    // missing, id holds R.id.name when the block exits, so only name is reported.
    missingId: {
      id = R.id.fileImage;
      AppCompatImageView fileImage = ViewBindings.findChildViewById(rootView, id);
      if (fileImage == null) {
        break missingId;
      }

      id = R.id.fileImageCV;
      MaterialCardView fileImageCV = ViewBindings.findChildViewById(rootView, id);
      if (fileImageCV == null) {
        break missingId;
      }

      id = R.id.fileViewFileRootCL;
      ConstraintLayout fileViewFileRootCL = ViewBindings.findChildViewById(rootView, id);
      if (fileViewFileRootCL == null) {
        break missingId;
      }

      id = R.id.fileViewPhotoCenterActionFL;
      FrameLayout fileViewPhotoCenterActionFL = ViewBindings.findChildViewById(rootView, id);
      if (fileViewPhotoCenterActionFL == null) {
        break missingId;
      }

      id = R.id.fileViewPhotoCenterActionIV;
      AppCompatImageView fileViewPhotoCenterActionIV = ViewBindings.findChildViewById(rootView, id);
      if (fileViewPhotoCenterActionIV == null) {
        break missingId;
      }

      id = R.id.fileViewPhotoImageDV;
      SimpleDraweeView fileViewPhotoImageDV = ViewBindings.findChildViewById(rootView, id);
      if (fileViewPhotoImageDV == null) {
        break missingId;
      }

      id = R.id.fileViewPhotoProgressCV;
      // CircularView comes from the droidkit progress library, not from the platform.
      CircularView fileViewPhotoProgressCV = ViewBindings.findChildViewById(rootView, id);
      if (fileViewPhotoProgressCV == null) {
        break missingId;
      }

      id = R.id.fileViewPhotoRootCL;
      ConstraintLayout fileViewPhotoRootCL = ViewBindings.findChildViewById(rootView, id);
      if (fileViewPhotoRootCL == null) {
        break missingId;
      }

      id = R.id.fileViewPhotoVideoDurationRootCV;
      MaterialCardView fileViewPhotoVideoDurationRootCV = ViewBindings.findChildViewById(rootView, id);
      if (fileViewPhotoVideoDurationRootCV == null) {
        break missingId;
      }

      id = R.id.fileViewPhotoVideoDurationTV;
      AppCompatTextView fileViewPhotoVideoDurationTV = ViewBindings.findChildViewById(rootView, id);
      if (fileViewPhotoVideoDurationTV == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sign;
      AppCompatImageView sign = ViewBindings.findChildViewById(rootView, id);
      if (sign == null) {
        break missingId;
      }

      id = R.id.sizeAndDate;
      TextView sizeAndDate = ViewBindings.findChildViewById(rootView, id);
      if (sizeAndDate == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the top view of the layout is not a
      // ConstraintLayout.
      return new FileViewBinding((ConstraintLayout) rootView, fileImage, fileImageCV,
          fileViewFileRootCL, fileViewPhotoCenterActionFL, fileViewPhotoCenterActionIV,
          fileViewPhotoImageDV, fileViewPhotoProgressCV, fileViewPhotoRootCL,
          fileViewPhotoVideoDurationRootCV, fileViewPhotoVideoDurationTV, name, progressBar, sign,
          sizeAndDate);
    }
    // Reached only through a break, so id is always the id of a view that was not found;
    // getResourceName turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
