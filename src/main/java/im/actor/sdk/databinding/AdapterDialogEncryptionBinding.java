/*
 * Binds the encryption notice layout, adapter_dialog_encryption, to typed references. inflate
 * builds the tree and hands it to bind, which requires one child, encryptionTV, and a
 * BubbleContainer root exposed both through getRoot and as mainContainer.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogEncryptionBinding implements ViewBinding {
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final AppCompatTextView encryptionTV;

  @NonNull
  public final BubbleContainer mainContainer;

  /**
   * rootView and mainContainer are always given the same root object.
   */
  private AdapterDialogEncryptionBinding(@NonNull BubbleContainer rootView,
      @NonNull AppCompatTextView encryptionTV, @NonNull BubbleContainer mainContainer) {
    this.rootView = rootView;
    this.encryptionTV = encryptionTV;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogEncryptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is false for the inflater; the root is added to parent only when attachToParent
   * is true, and that path needs a non-null parent.
   */
  @NonNull
  public static AdapterDialogEncryptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_dialog_encryption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogEncryptionBinding bind(@NonNull View rootView) {
    // A single required child needs no labeled block; if it is missing, the exception is thrown at
    // once with the view's resource name.
    AppCompatTextView encryptionTV = ViewBindings.findChildViewById(rootView, R.id.encryptionTV);
    if (encryptionTV == null) {
      String missingId = rootView.getResources().getResourceName(R.id.encryptionTV);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast, not looked up, so a root that is not a BubbleContainer throws
    // ClassCastException here.
    BubbleContainer mainContainer = (BubbleContainer) rootView;

    return new AdapterDialogEncryptionBinding((BubbleContainer) rootView, encryptionTV,
        mainContainer);
  }
}
