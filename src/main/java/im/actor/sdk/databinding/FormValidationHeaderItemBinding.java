/*
 * Binds the form_validation_header_item layout: a LinearLayout root holding two TextInputEditText
 * fields and one AppCompatImageView. inflate builds the tree and passes its root to bind. bind
 * finds the key field, the remove icon and the value field by id and stores them, or throws a
 * NullPointerException naming the first one missing.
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

import com.google.android.material.textfield.TextInputEditText;

import im.actor.sdk.R;

public final class FormValidationHeaderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Key and value are separate TextInputEditText views. This binding neither reads nor writes
   * their text, so pairing them into a header is left to callers.
   */
  @NonNull
  public final TextInputEditText formValidationHeaderItemKeyET;

  @NonNull
  public final AppCompatImageView formValidationHeaderItemRemoveIV;

  @NonNull
  public final TextInputEditText formValidationHeaderItemValueET;

  private FormValidationHeaderItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText formValidationHeaderItemKeyET,
      @NonNull AppCompatImageView formValidationHeaderItemRemoveIV,
      @NonNull TextInputEditText formValidationHeaderItemValueET) {
    this.rootView = rootView;
    this.formValidationHeaderItemKeyET = formValidationHeaderItemKeyET;
    this.formValidationHeaderItemRemoveIV = formValidationHeaderItemRemoveIV;
    this.formValidationHeaderItemValueET = formValidationHeaderItemValueET;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormValidationHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent goes to the inflater only for layout params. Attachment happens through addView when
   * attachToParent is true, and that then requires a non-null parent.
   */
  @NonNull
  public static FormValidationHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_validation_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is key, remove, value. With remove and value both missing, for example, the
   * exception names formValidationHeaderItemRemoveIV, and only a full set of three reaches the
   * constructor.
   */
  @NonNull
  public static FormValidationHeaderItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.formValidationHeaderItemKeyET;
      TextInputEditText formValidationHeaderItemKeyET = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeaderItemKeyET == null) {
        break missingId;
      }

      id = R.id.formValidationHeaderItemRemoveIV;
      AppCompatImageView formValidationHeaderItemRemoveIV = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeaderItemRemoveIV == null) {
        break missingId;
      }

      id = R.id.formValidationHeaderItemValueET;
      TextInputEditText formValidationHeaderItemValueET = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeaderItemValueET == null) {
        break missingId;
      }

      return new FormValidationHeaderItemBinding((LinearLayout) rootView,
          formValidationHeaderItemKeyET, formValidationHeaderItemRemoveIV,
          formValidationHeaderItemValueET);
    }
    // The name is resolved from the root's resources. An id with no resource name makes
    // getResourceName throw Resources.NotFoundException rather than the NullPointerException
    // below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
