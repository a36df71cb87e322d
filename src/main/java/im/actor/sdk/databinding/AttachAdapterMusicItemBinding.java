/*
 * Binds one music entry of the attach list: a LinearLayout root with an AudioView, an inner
 * container and a caption text. The inflate overloads inflate R.layout.attach_adapter_music_item
 * and end in bind, which requires all three children before it calls the private constructor. A
 * missing child yields a NullPointerException naming its id, so a returned binding never holds a
 * null view.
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
import im.actor.sdk.controllers.media.view.AudioView;

public final class AttachAdapterMusicItemBinding implements ViewBinding {
  /**
   * Exposed by getRoot; bind's cast ties the layout to a LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AudioView audioView;

  /**
   * musicAttachContainer is a nested LinearLayout, separate from rootView, though both share a
   * type.
   */
  @NonNull
  public final LinearLayout musicAttachContainer;

  @NonNull
  public final AppCompatTextView musicCaption;

  private AttachAdapterMusicItemBinding(@NonNull LinearLayout rootView,
      @NonNull AudioView audioView, @NonNull LinearLayout musicAttachContainer,
      @NonNull AppCompatTextView musicCaption) {
    this.rootView = rootView;
    this.audioView = audioView;
    this.musicAttachContainer = musicAttachContainer;
    this.musicCaption = musicCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachAdapterMusicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachAdapterMusicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_adapter_music_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachAdapterMusicItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Order is audio view, container, caption; with the container and caption both absent, id
    // holds R.id.musicAttachContainer when control leaves the block.
    missingId: {
      id = R.id.audioView;
      AudioView audioView = ViewBindings.findChildViewById(rootView, id);
      if (audioView == null) {
        break missingId;
      }

      id = R.id.musicAttachContainer;
      LinearLayout musicAttachContainer = ViewBindings.findChildViewById(rootView, id);
      if (musicAttachContainer == null) {
        break missingId;
      }

      id = R.id.musicCaption;
      AppCompatTextView musicCaption = ViewBindings.findChildViewById(rootView, id);
      if (musicCaption == null) {
        break missingId;
      }

      return new AttachAdapterMusicItemBinding((LinearLayout) rootView, audioView,
          musicAttachContainer, musicCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
