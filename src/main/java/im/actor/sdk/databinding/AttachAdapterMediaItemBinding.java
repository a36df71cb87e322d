/*
 * Binds one media entry of the attach list: a LinearLayout root containing an inner container, a
 * caption text and a MediaView. Callers get an instance from inflate, which inflates
 * R.layout.attach_adapter_media_item and forwards to bind, or from bind on an existing view. bind
 * resolves every child before construction, so each field of a returned binding refers to a real
 * view in that hierarchy.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.controllers.media.view.MediaView;

public final class AttachAdapterMediaItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; since bind casts the given view to LinearLayout, another root type fails
   * with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * An inner LinearLayout found by id under the root, and a different view from rootView.
   */
  @NonNull
  public final LinearLayout mediaAttachContainer;

  @NonNull
  public final AppCompatTextView mediaCaption;

  @NonNull
  public final MediaView mediaView;

  private AttachAdapterMediaItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mediaAttachContainer, @NonNull AppCompatTextView mediaCaption,
      @NonNull MediaView mediaView) {
    this.rootView = rootView;
    this.mediaAttachContainer = mediaAttachContainer;
    this.mediaCaption = mediaCaption;
    this.mediaView = mediaView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachAdapterMediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachAdapterMediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_adapter_media_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachAdapterMediaItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups go container, caption, media view; if the caption and media view are both missing,
    // id is R.id.mediaCaption at the break, so only the caption is reported.
    missingId: {
      id = R.id.mediaAttachContainer;
      LinearLayout mediaAttachContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaAttachContainer == null) {
        break missingId;
      }

      id = R.id.mediaCaption;
      AppCompatTextView mediaCaption = ViewBindings.findChildViewById(rootView, id);
      if (mediaCaption == null) {
        break missingId;
      }

      id = R.id.mediaView;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      return new AttachAdapterMediaItemBinding((LinearLayout) rootView, mediaAttachContainer,
          mediaCaption, mediaView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
