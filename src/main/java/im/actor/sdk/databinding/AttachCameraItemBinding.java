/*
 * Wraps the attach_camera_item layout in a typed holder that exposes its card root and the
 * attachCameraFL frame. The inflate overloads create the view tree and pass it to bind. bind looks
 * the frame up by id and either builds the holder or throws with the missing id's name.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;

public final class AttachCameraItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final FrameLayout attachCameraFL;

  private AttachCameraItemBinding(@NonNull MaterialCardView rootView,
      @NonNull FrameLayout attachCameraFL) {
    this.rootView = rootView;
    this.attachCameraFL = attachCameraFL;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachCameraItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachCameraItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still gives the root the parent's layout params, but
    // returns the layout's own root rather than the parent, which bind needs to cast. Attaching is
    // then done by hand, so a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.attach_camera_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachCameraItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.attachCameraFL;
      FrameLayout attachCameraFL = ViewBindings.findChildViewById(rootView, id);
      if (attachCameraFL == null) {
        break missingId;
      }

      return new AttachCameraItemBinding((MaterialCardView) rootView, attachCameraFL);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
