/*
 * Binds one location entry of the attach list: a LinearLayout root with a SimpleDraweeView image
 * and an inner container. The inflate methods inflate R.layout.attach_adapter_location_item and
 * pass the root to bind, which finds both children before the private constructor runs. If either
 * is missing, no binding is built and a NullPointerException names the id that was not found.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import im.actor.sdk.R;

public final class AttachAdapterLocationItemBinding implements ViewBinding {
  /**
   * getRoot hands back this view; bind's cast means the layout's root must stay a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A SimpleDraweeView, which loads its image through the Fresco library.
   */
  @NonNull
  public final SimpleDraweeView attachLocation;

  @NonNull
  public final LinearLayout locationAttachContainer;

  private AttachAdapterLocationItemBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleDraweeView attachLocation, @NonNull LinearLayout locationAttachContainer) {
    this.rootView = rootView;
    this.attachLocation = attachLocation;
    this.locationAttachContainer = locationAttachContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachAdapterLocationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachAdapterLocationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_adapter_location_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachAdapterLocationItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // attach_location is looked up first, so when both children are missing, the error names
    // R.id.attach_location, the layout's snake_case id, not the field attachLocation.
    missingId: {
      id = R.id.attach_location;
      SimpleDraweeView attachLocation = ViewBindings.findChildViewById(rootView, id);
      if (attachLocation == null) {
        break missingId;
      }

      id = R.id.locationAttachContainer;
      LinearLayout locationAttachContainer = ViewBindings.findChildViewById(rootView, id);
      if (locationAttachContainer == null) {
        break missingId;
      }

      return new AttachAdapterLocationItemBinding((LinearLayout) rootView, attachLocation,
          locationAttachContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
