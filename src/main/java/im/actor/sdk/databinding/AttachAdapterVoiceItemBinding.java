/*
 * Binds one voice entry of the attach list: a LinearLayout root with an inner container, a caption
 * text and a VoiceView. inflate inflates R.layout.attach_adapter_voice_item and passes the root to
 * bind, which can also be called on an already inflated view. bind finds all three children or
 * throws a NullPointerException naming the first missing id, so a constructed binding has every
 * field set.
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
import im.actor.sdk.controllers.media.view.VoiceView;

public final class AttachAdapterVoiceItemBinding implements ViewBinding {
  /**
   * getRoot returns this; the cast in bind fails with ClassCastException if the layout root is not
   * a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested LinearLayout looked up by id, distinct from rootView.
   */
  @NonNull
  public final LinearLayout voiceAttachContainer;

  @NonNull
  public final AppCompatTextView voiceCaption;

  @NonNull
  public final VoiceView voiceView;

  private AttachAdapterVoiceItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout voiceAttachContainer, @NonNull AppCompatTextView voiceCaption,
      @NonNull VoiceView voiceView) {
    this.rootView = rootView;
    this.voiceAttachContainer = voiceAttachContainer;
    this.voiceCaption = voiceCaption;
    this.voiceView = voiceView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachAdapterVoiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachAdapterVoiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_adapter_voice_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachAdapterVoiceItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Checks run container, caption, voice view; if the caption and voice view are both missing,
    // the message names R.id.voiceCaption only, because the loop stops at the first null.
    missingId: {
      id = R.id.voiceAttachContainer;
      LinearLayout voiceAttachContainer = ViewBindings.findChildViewById(rootView, id);
      if (voiceAttachContainer == null) {
        break missingId;
      }

      id = R.id.voiceCaption;
      AppCompatTextView voiceCaption = ViewBindings.findChildViewById(rootView, id);
      if (voiceCaption == null) {
        break missingId;
      }

      id = R.id.voiceView;
      VoiceView voiceView = ViewBindings.findChildViewById(rootView, id);
      if (voiceView == null) {
        break missingId;
      }

      return new AttachAdapterVoiceItemBinding((LinearLayout) rootView, voiceAttachContainer,
          voiceCaption, voiceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
