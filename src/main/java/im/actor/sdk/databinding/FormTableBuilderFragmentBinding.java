/*
 * Binds the form_table_builder_fragment layout, whose root is a KeyboardLayout holding one
 * required DragListView, formTableBuilderListDL. inflate creates the view tree and delegates to
 * bind. bind finds the list by id and wraps root and list in a binding, or throws a
 * NullPointerException with the id's resource name if the list is absent.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.woxthebox.draglistview.DragListView;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.KeyboardLayout;

public final class FormTableBuilderFragmentBinding implements ViewBinding {
  @NonNull
  private final KeyboardLayout rootView;

  @NonNull
  public final DragListView formTableBuilderListDL;

  private FormTableBuilderFragmentBinding(@NonNull KeyboardLayout rootView,
      @NonNull DragListView formTableBuilderListDL) {
    this.rootView = rootView;
    this.formTableBuilderListDL = formTableBuilderListDL;
  }

  @Override
  @NonNull
  public KeyboardLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTableBuilderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only for layout params. The root is attached through addView
   * when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static FormTableBuilderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_table_builder_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one required child, the labeled block either returns at once or breaks with id still
   * set to formTableBuilderListDL. The root must be a KeyboardLayout, or the cast throws
   * ClassCastException.
   */
  @NonNull
  public static FormTableBuilderFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.formTableBuilderListDL;
      DragListView formTableBuilderListDL = ViewBindings.findChildViewById(rootView, id);
      if (formTableBuilderListDL == null) {
        break missingId;
      }

      return new FormTableBuilderFragmentBinding((KeyboardLayout) rootView, formTableBuilderListDL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
