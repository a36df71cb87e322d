/*
 * Binds the form_table_record_item layout: a MaterialCardView root with a LinearLayout,
 * formTableColumnValueLL, and an AppCompatImageView, formTableRemoveBT. inflate builds the tree,
 * and bind finds both children by id before the private constructor stores them. A missing child
 * throws a NullPointerException carrying its resource name.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;

public final class FormTableRecordItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A container found by id; this binding adds no children to it, so any rows inside come from the
   * layout or from callers.
   */
  @NonNull
  public final LinearLayout formTableColumnValueLL;

  @NonNull
  public final AppCompatImageView formTableRemoveBT;

  private FormTableRecordItemBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout formTableColumnValueLL,
      @NonNull AppCompatImageView formTableRemoveBT) {
    this.rootView = rootView;
    this.formTableColumnValueLL = formTableColumnValueLL;
    this.formTableRemoveBT = formTableRemoveBT;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTableRecordItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachment off and adds the root through addView only when asked; a true flag
   * with a null parent fails at addView.
   */
  @NonNull
  public static FormTableRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_table_record_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds formTableColumnValueLL before formTableRemoveBT, so only the first missing of the two is
   * named. The root must be a MaterialCardView for the cast to succeed.
   */
  @NonNull
  public static FormTableRecordItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.formTableColumnValueLL;
      LinearLayout formTableColumnValueLL = ViewBindings.findChildViewById(rootView, id);
      if (formTableColumnValueLL == null) {
        break missingId;
      }

      id = R.id.formTableRemoveBT;
      AppCompatImageView formTableRemoveBT = ViewBindings.findChildViewById(rootView, id);
      if (formTableRemoveBT == null) {
        break missingId;
      }

      return new FormTableRecordItemBinding((MaterialCardView) rootView, formTableColumnValueLL,
          formTableRemoveBT);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
