/*
 * Wraps the attach_photo_item layout in a typed holder: a frame root with an animated check box, a
 * drawee image, and a card with a text view for video duration. inflate builds the tree, and bind
 * looks up the four children by id in declaration order. It returns the holder when all are
 * present and otherwise throws a NullPointerException naming the first missing id.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;
import im.actor.sdk.view.CircleAnimatedCheckBox;

public final class AttachPhotoItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleAnimatedCheckBox check;

  @NonNull
  public final SimpleDraweeView image;

  @NonNull
  public final MaterialCardView videoDurationRootCV;

  @NonNull
  public final AppCompatTextView videoDurationTV;

  private AttachPhotoItemBinding(@NonNull FrameLayout rootView,
      @NonNull CircleAnimatedCheckBox check, @NonNull SimpleDraweeView image,
      @NonNull MaterialCardView videoDurationRootCV, @NonNull AppCompatTextView videoDurationTV) {
    this.rootView = rootView;
    this.check = check;
    this.image = image;
    this.videoDurationRootCV = videoDurationRootCV;
    this.videoDurationTV = videoDurationTV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachPhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added at the end of parent's children, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.attach_photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachPhotoItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one exit for every failed lookup; control cannot fall out of it
    // normally because its last statement returns.
    missingId: {
      id = R.id.check;
      CircleAnimatedCheckBox check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.image;
      SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The duration card and its text are required like the other children, and bind does not
      // change their visibility.
      id = R.id.videoDurationRootCV;
      MaterialCardView videoDurationRootCV = ViewBindings.findChildViewById(rootView, id);
      if (videoDurationRootCV == null) {
        break missingId;
      }

      id = R.id.videoDurationTV;
      AppCompatTextView videoDurationTV = ViewBindings.findChildViewById(rootView, id);
      if (videoDurationTV == null) {
        break missingId;
      }

      // The cast fixes the root type to FrameLayout; a layout with a different root element would
      // throw ClassCastException here.
      return new AttachPhotoItemBinding((FrameLayout) rootView, check, image, videoDurationRootCV,
          videoDurationTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
