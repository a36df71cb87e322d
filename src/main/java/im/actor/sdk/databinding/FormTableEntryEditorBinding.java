/*
 * Binds the form_table_entry_editor layout, whose root view is itself a RecyclerView, so no child
 * lookup is needed. inflate builds the tree and bind wraps it, giving the same view both as
 * getRoot and as collection.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import im.actor.sdk.R;

public final class FormTableEntryEditorBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView collection;

  private FormTableEntryEditorBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView collection) {
    this.rootView = rootView;
    this.collection = collection;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTableEntryEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormTableEntryEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_table_entry_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks for null directly instead of through a lookup. The single cast then serves both fields,
   * so collection is the same object as getRoot() for every instance, and a root that is not a
   * RecyclerView throws ClassCastException.
   */
  @NonNull
  public static FormTableEntryEditorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView collection = (RecyclerView) rootView;

    return new FormTableEntryEditorBinding((RecyclerView) rootView, collection);
  }
}
