/*
 * Binds the filter row layout, adapter_dialog_filter, whose root is a plain LinearLayout and not a
 * bubble container. inflate builds the tree and passes it to bind, which finds two children,
 * editSign and name, and reuses the root as mainContainer. Either child being absent ends binding
 * with a NullPointerException naming the first one missing.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class AdapterDialogFilterBinding implements ViewBinding {
  /**
   * Root LinearLayout returned by getRoot; mainContainer refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView editSign;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final TextView name;

  private AdapterDialogFilterBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView editSign, @NonNull LinearLayout mainContainer,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.editSign = editSign;
    this.mainContainer = mainContainer;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then calls addView only when attachToParent is true, which needs a
   * non-null parent.
   */
  @NonNull
  public static AdapterDialogFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_dialog_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogFilterBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so a break leaves the missing one. Example: if editSign is
    // found but name is not, id equals R.id.name when the exception is built.
    int id;
    missingId: {
      id = R.id.editSign;
      AppCompatImageView editSign = ViewBindings.findChildViewById(rootView, id);
      if (editSign == null) {
        break missingId;
      }

      // The root is cast to LinearLayout between the two lookups; a root of another type throws
      // ClassCastException here, before name is looked up.
      LinearLayout mainContainer = (LinearLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new AdapterDialogFilterBinding((LinearLayout) rootView, editSign, mainContainer, name);
    }
    // Reached only through a break; getResourceName gives the readable package:type/entry name of
    // the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
