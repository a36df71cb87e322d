/*
 * Binds the sixteen child views of the form_settings_fragment layout, under a NestedScrollView
 * root, to typed public final fields. Both inflate methods load the layout and pass its root to
 * bind. bind looks each child up by id in a fixed order and gives them to the private constructor,
 * so every field is non-null once an instance exists. Callers get the tree from getRoot and reach
 * each view through its field. If any lookup comes back empty, binding stops and a
 * NullPointerException names the resource of the first missing id.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;

import im.actor.sdk.R;

/**
 * Instances can only be made through bind, because the constructor is private; both inflate
 * methods also end in bind.
 */
public final class FormSettingsFragmentBinding implements ViewBinding {
  /**
   * Top of the bound tree and the value getRoot returns; it is the exact view passed to bind, cast
   * to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Bound from the id _disableHint, and DisableTitle below from _disableTitle, so these two field
   * names differ from their ids in case and leading underscore.
   */
  @NonNull
  public final AppCompatTextView DisableHint;

  @NonNull
  public final AppCompatTextView DisableTitle;

  @NonNull
  public final MaterialCheckBox formCanReadSelfEntryChat;

  @NonNull
  public final MaterialCheckBox formCanWriteSelfEntryChat;

  @NonNull
  public final MaterialCheckBox formDeletableByUsersCB;

  @NonNull
  public final ConstraintLayout formDisabledContainerCL;

  @NonNull
  public final MaterialCheckBox formEditableByUsersCB;

  @NonNull
  public final MaterialCheckBox formSettingDisabledCB;

  @NonNull
  public final AppCompatImageView formValidationHeadersAddIV;

  @NonNull
  public final ConstraintLayout formValidationHeadersContainerCL;

  @NonNull
  public final AppCompatTextView formValidationHeadersHint;

  @NonNull
  public final RecyclerView formValidationHeadersRV;

  @NonNull
  public final AppCompatTextView formValidationHeadersTV;

  @NonNull
  public final AppCompatEditText formValidationUrlET;

  @NonNull
  public final AppCompatTextView formValidationUrlHint;

  @NonNull
  public final AppCompatTextView formValidationUrlTV;

  /**
   * Only stores references and runs no lookups or checks, so its one caller, bind, must pass views
   * it has already found.
   */
  private FormSettingsFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatTextView DisableHint, @NonNull AppCompatTextView DisableTitle,
      @NonNull MaterialCheckBox formCanReadSelfEntryChat,
      @NonNull MaterialCheckBox formCanWriteSelfEntryChat,
      @NonNull MaterialCheckBox formDeletableByUsersCB,
      @NonNull ConstraintLayout formDisabledContainerCL,
      @NonNull MaterialCheckBox formEditableByUsersCB,
      @NonNull MaterialCheckBox formSettingDisabledCB,
      @NonNull AppCompatImageView formValidationHeadersAddIV,
      @NonNull ConstraintLayout formValidationHeadersContainerCL,
      @NonNull AppCompatTextView formValidationHeadersHint,
      @NonNull RecyclerView formValidationHeadersRV,
      @NonNull AppCompatTextView formValidationHeadersTV,
      @NonNull AppCompatEditText formValidationUrlET,
      @NonNull AppCompatTextView formValidationUrlHint,
      @NonNull AppCompatTextView formValidationUrlTV) {
    this.rootView = rootView;
    this.DisableHint = DisableHint;
    this.DisableTitle = DisableTitle;
    this.formCanReadSelfEntryChat = formCanReadSelfEntryChat;
    this.formCanWriteSelfEntryChat = formCanWriteSelfEntryChat;
    this.formDeletableByUsersCB = formDeletableByUsersCB;
    this.formDisabledContainerCL = formDisabledContainerCL;
    this.formEditableByUsersCB = formEditableByUsersCB;
    this.formSettingDisabledCB = formSettingDisabledCB;
    this.formValidationHeadersAddIV = formValidationHeadersAddIV;
    this.formValidationHeadersContainerCL = formValidationHeadersContainerCL;
    this.formValidationHeadersHint = formValidationHeadersHint;
    this.formValidationHeadersRV = formValidationHeadersRV;
    this.formValidationHeadersTV = formValidationHeadersTV;
    this.formValidationUrlET = formValidationUrlET;
    this.formValidationUrlHint = formValidationUrlHint;
    this.formValidationUrlTV = formValidationUrlTV;
  }

  /**
   * Returns the same object on every call, typed as NestedScrollView so callers need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent and no attachment, so the inflater has no parent from
   * which to build layout params for the root.
   */
  @NonNull
  public static FormSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent but always false for attachment, so the returned view is the inflated
   * root and not parent, and parent only supplies layout params. When attachToParent is true the
   * root is added afterwards with addView, and that call needs a non-null parent.
   */
  @NonNull
  public static FormSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child in a fixed order and builds the binding only when all sixteen are present.
   * The first missing view ends the search, so when several are missing only the earliest in this
   * order is reported. The root itself is cast rather than looked up, so a root that is not a
   * NestedScrollView throws ClassCastException at the constructor call.
   */
  @NonNull
  public static FormSettingsFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break it still holds the id that failed.
      id = R.id._disableHint;
      AppCompatTextView DisableHint = ViewBindings.findChildViewById(rootView, id);
      if (DisableHint == null) {
        break missingId;
      }

      id = R.id._disableTitle;
      AppCompatTextView DisableTitle = ViewBindings.findChildViewById(rootView, id);
      if (DisableTitle == null) {
        break missingId;
      }

      id = R.id.formCanReadSelfEntryChat;
      MaterialCheckBox formCanReadSelfEntryChat = ViewBindings.findChildViewById(rootView, id);
      if (formCanReadSelfEntryChat == null) {
        break missingId;
      }

      id = R.id.formCanWriteSelfEntryChat;
      MaterialCheckBox formCanWriteSelfEntryChat = ViewBindings.findChildViewById(rootView, id);
      if (formCanWriteSelfEntryChat == null) {
        break missingId;
      }

      id = R.id.formDeletableByUsersCB;
      MaterialCheckBox formDeletableByUsersCB = ViewBindings.findChildViewById(rootView, id);
      if (formDeletableByUsersCB == null) {
        break missingId;
      }

      id = R.id.formDisabledContainerCL;
      ConstraintLayout formDisabledContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formDisabledContainerCL == null) {
        break missingId;
      }

      id = R.id.formEditableByUsersCB;
      MaterialCheckBox formEditableByUsersCB = ViewBindings.findChildViewById(rootView, id);
      if (formEditableByUsersCB == null) {
        break missingId;
      }

      id = R.id.formSettingDisabledCB;
      MaterialCheckBox formSettingDisabledCB = ViewBindings.findChildViewById(rootView, id);
      if (formSettingDisabledCB == null) {
        break missingId;
      }

      id = R.id.formValidationHeadersAddIV;
      AppCompatImageView formValidationHeadersAddIV = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeadersAddIV == null) {
        break missingId;
      }

      id = R.id.formValidationHeadersContainerCL;
      ConstraintLayout formValidationHeadersContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeadersContainerCL == null) {
        break missingId;
      }

      id = R.id.formValidationHeadersHint;
      AppCompatTextView formValidationHeadersHint = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeadersHint == null) {
        break missingId;
      }

      id = R.id.formValidationHeadersRV;
      RecyclerView formValidationHeadersRV = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeadersRV == null) {
        break missingId;
      }

      id = R.id.formValidationHeadersTV;
      AppCompatTextView formValidationHeadersTV = ViewBindings.findChildViewById(rootView, id);
      if (formValidationHeadersTV == null) {
        break missingId;
      }

      id = R.id.formValidationUrlET;
      AppCompatEditText formValidationUrlET = ViewBindings.findChildViewById(rootView, id);
      if (formValidationUrlET == null) {
        break missingId;
      }

      id = R.id.formValidationUrlHint;
      AppCompatTextView formValidationUrlHint = ViewBindings.findChildViewById(rootView, id);
      if (formValidationUrlHint == null) {
        break missingId;
      }

      id = R.id.formValidationUrlTV;
      AppCompatTextView formValidationUrlTV = ViewBindings.findChildViewById(rootView, id);
      if (formValidationUrlTV == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, which is what lets every field be @NonNull.
      return new FormSettingsFragmentBinding((NestedScrollView) rootView, DisableHint, DisableTitle,
          formCanReadSelfEntryChat, formCanWriteSelfEntryChat, formDeletableByUsersCB,
          formDisabledContainerCL, formEditableByUsersCB, formSettingDisabledCB,
          formValidationHeadersAddIV, formValidationHeadersContainerCL, formValidationHeadersHint,
          formValidationHeadersRV, formValidationHeadersTV, formValidationUrlET,
          formValidationUrlHint, formValidationUrlTV);
    }
    // Turns the failing id into its full package:type/entry resource name for the message; if the
    // id has no name in the resources, getResourceName throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view reaches callers as an unchecked NullPointerException, so no throws clause or
    // catch is forced on them.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
