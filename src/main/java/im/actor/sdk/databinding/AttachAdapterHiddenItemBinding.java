/*
 * Binds the hidden item layout, whose ConstraintLayout root is the only view it exposes. inflate
 * inflates R.layout.attach_adapter_hidden_item and passes the result to bind, which has no
 * children to look up.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import im.actor.sdk.R;

public final class AttachAdapterHiddenItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private AttachAdapterHiddenItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachAdapterHiddenItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachAdapterHiddenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; addView runs only when attachToParent is true, and a null parent then
    // throws.
    View root = inflater.inflate(R.layout.attach_adapter_hidden_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachAdapterHiddenItemBinding bind(@NonNull View rootView) {
    // With no children to check, this null test is the only validation; after it, the cast rejects
    // any root that is not a ConstraintLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AttachAdapterHiddenItemBinding((ConstraintLayout) rootView);
  }
}
