/*
 * Binds one document entry of the attach list: a LinearLayout root with a caption text, an inner
 * container and a FileView. The inflate overloads inflate R.layout.attach_adapter_document_item
 * and delegate to bind, which checks that all three children exist before the private constructor
 * stores them. A missing child stops binding with a NullPointerException that names its id, so a
 * returned binding never holds a null field.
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
import im.actor.sdk.view.FileView;

public final class AttachAdapterDocumentItemBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind casts its argument to LinearLayout, so a different root type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView documentCaption;

  @NonNull
  public final LinearLayout fileAttachContainer;

  @NonNull
  public final FileView fileView;

  private AttachAdapterDocumentItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView documentCaption, @NonNull LinearLayout fileAttachContainer,
      @NonNull FileView fileView) {
    this.rootView = rootView;
    this.documentCaption = documentCaption;
    this.fileAttachContainer = fileAttachContainer;
    this.fileView = fileView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachAdapterDocumentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachAdapterDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_adapter_document_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachAdapterDocumentItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Order is caption, container, file view; if the container and file view are both absent, id
    // holds R.id.fileAttachContainer when the block is left.
    missingId: {
      id = R.id.documentCaption;
      AppCompatTextView documentCaption = ViewBindings.findChildViewById(rootView, id);
      if (documentCaption == null) {
        break missingId;
      }

      id = R.id.fileAttachContainer;
      LinearLayout fileAttachContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileAttachContainer == null) {
        break missingId;
      }

      id = R.id.fileView;
      FileView fileView = ViewBindings.findChildViewById(rootView, id);
      if (fileView == null) {
        break missingId;
      }

      return new AttachAdapterDocumentItemBinding((LinearLayout) rootView, documentCaption,
          fileAttachContainer, fileView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
