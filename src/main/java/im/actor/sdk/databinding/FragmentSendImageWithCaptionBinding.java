/*
 * Binds the send-image-with-caption layout, whose only bound view is its RelativeLayout root,
 * exposed both through getRoot and through the sendImageWithCaption field. With no child lookups,
 * bind cannot fail for a missing id. It throws only for a null root, or for a root that is not a
 * RelativeLayout.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.actor.sdk.R;

public final class FragmentSendImageWithCaptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout sendImageWithCaption;

  private FragmentSendImageWithCaptionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout sendImageWithCaption) {
    this.rootView = rootView;
    this.sendImageWithCaption = sendImageWithCaption;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSendImageWithCaptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendImageWithCaptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_send_image_with_caption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSendImageWithCaptionBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts, since casting null succeeds, and would
    // produce a binding holding null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The field is the root itself, so sendImageWithCaption and getRoot() return the same object.
    RelativeLayout sendImageWithCaption = (RelativeLayout) rootView;

    return new FragmentSendImageWithCaptionBinding((RelativeLayout) rootView, sendImageWithCaption);
  }
}
