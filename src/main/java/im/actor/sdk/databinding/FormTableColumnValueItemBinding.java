/*
 * Binds the form_table_column_value_item layout: a LinearLayout root with one RecyclerView and two
 * AppCompatTextView children, all required. inflate builds the tree and passes its root to bind.
 * bind fills the three public final fields and the private root, or throws a NullPointerException
 * naming the first absent id.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

/**
 * Holds a nested RecyclerView next to the title and value text views; no adapter or layout manager
 * is set on it here.
 */
public final class FormTableColumnValueItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView formTableDetailsRV;

  @NonNull
  public final AppCompatTextView formTableRecordColumnTitleTV;

  @NonNull
  public final AppCompatTextView formTableRecordColumnValueTV;

  private FormTableColumnValueItemBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView formTableDetailsRV,
      @NonNull AppCompatTextView formTableRecordColumnTitleTV,
      @NonNull AppCompatTextView formTableRecordColumnValueTV) {
    this.rootView = rootView;
    this.formTableDetailsRV = formTableDetailsRV;
    this.formTableRecordColumnTitleTV = formTableRecordColumnTitleTV;
    this.formTableRecordColumnValueTV = formTableRecordColumnValueTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTableColumnValueItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only for layout params. The item is attached only through addView
   * when attachToParent is true, and that call then needs a non-null parent.
   */
  @NonNull
  public static FormTableColumnValueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_table_column_value_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is formTableDetailsRV, then the title view, then the value view. When several are
   * missing, id after the break names the earliest in that order: if title and value are both
   * absent, the message names formTableRecordColumnTitleTV.
   */
  @NonNull
  public static FormTableColumnValueItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.formTableDetailsRV;
      RecyclerView formTableDetailsRV = ViewBindings.findChildViewById(rootView, id);
      if (formTableDetailsRV == null) {
        break missingId;
      }

      id = R.id.formTableRecordColumnTitleTV;
      AppCompatTextView formTableRecordColumnTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (formTableRecordColumnTitleTV == null) {
        break missingId;
      }

      id = R.id.formTableRecordColumnValueTV;
      AppCompatTextView formTableRecordColumnValueTV = ViewBindings.findChildViewById(rootView, id);
      if (formTableRecordColumnValueTV == null) {
        break missingId;
      }

      return new FormTableColumnValueItemBinding((LinearLayout) rootView, formTableDetailsRV,
          formTableRecordColumnTitleTV, formTableRecordColumnValueTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
