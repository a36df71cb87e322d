/*
 * Binds the views of the fragment_create_form_category layout to typed fields. inflate builds the
 * view tree from that layout and hands the root to bind. bind looks up six descendant views by id
 * in a fixed order and, only when every one is found, passes them with the root to the private
 * constructor. The first id that finds no view ends the lookup and is reported by its resource
 * name in a NullPointerException, so a binding is either complete or never made.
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

public final class FragmentCreateFormCategoryBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the supplied root to LinearLayout, so a layout whose
   * top element has another type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView bottomSheetHandle;

  @NonNull
  public final LinearLayout bottomSheetToolbar;

  @NonNull
  public final AppCompatImageView cancelBtn;

  @NonNull
  public final AppCompatImageView deleteBtn;

  @NonNull
  public final AppCompatImageView nextBtn;

  @NonNull
  public final TextInputEditText titleET;

  /**
   * Private, so bind is the only way to create a binding, and every argument has already been
   * checked non-null. Four arguments share the AppCompatImageView type, so swapping their order
   * would still compile.
   */
  private FragmentCreateFormCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bottomSheetHandle, @NonNull LinearLayout bottomSheetToolbar,
      @NonNull AppCompatImageView cancelBtn, @NonNull AppCompatImageView deleteBtn,
      @NonNull AppCompatImageView nextBtn, @NonNull TextInputEditText titleET) {
    this.rootView = rootView;
    this.bottomSheetHandle = bottomSheetHandle;
    this.bottomSheetToolbar = bottomSheetToolbar;
    this.cancelBtn = cancelBtn;
    this.deleteBtn = deleteBtn;
    this.nextBtn = nextBtn;
    this.titleET = titleET;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateFormCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to build LayoutParams from, so the root's
    // layout_ attributes are not applied until the caller attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateFormCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attaching is left off, so the inflater can still make
    // LayoutParams that suit that parent, and addView below does the attaching. parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_create_form_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateFormCategoryBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottomSheetHandle;
      // findChildViewById searches the root's descendants, not the root itself. The assignment
      // casts to the declared widget type, so a view of another class under this id throws
      // ClassCastException instead of reaching the break.
      AppCompatImageView bottomSheetHandle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetHandle == null) {
        break missingId;
      }

      id = R.id.bottomSheetToolbar;
      LinearLayout bottomSheetToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetToolbar == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      AppCompatImageView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.deleteBtn;
      AppCompatImageView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.nextBtn;
      AppCompatImageView nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.titleET;
      TextInputEditText titleET = ViewBindings.findChildViewById(rootView, id);
      if (titleET == null) {
        break missingId;
      }

      return new FragmentCreateFormCategoryBinding((LinearLayout) rootView, bottomSheetHandle,
          bottomSheetToolbar, cancelBtn, deleteBtn, nextBtn, titleET);
    }
    // Reached only through a break, so id holds the first id in lookup order that found nothing.
    // For example, if deleteBtn and titleET are both absent, only deleteBtn is named, in the
    // package:id/deleteBtn form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
