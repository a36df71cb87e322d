/*
 * Holds typed references to the views of the adapter_dialog_service_activity layout, whose root is
 * a LinearLayout. Either inflate overload inflates the layout and passes its root to bind. bind
 * takes the root itself as activityLyt, then resolves twelve child views by id in a fixed order
 * and builds the binding through the private constructor. A missing child aborts bind with an
 * exception naming that child's id, so any returned binding has every field set.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class AdapterDialogServiceActivityBinding implements ViewBinding {
  /**
   * Same object as activityLyt, because bind stores the root cast to LinearLayout in both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout activityLyt;

  @NonNull
  public final AppCompatTextView after;

  /**
   * Field names follow the ids with the underscore removed and the next letter capitalised, so
   * after_lyt becomes afterLyt and before_lyt becomes beforeLyt. after and before keep their ids
   * unchanged as names.
   */
  @NonNull
  public final LinearLayout afterLyt;

  @NonNull
  public final AppCompatTextView before;

  @NonNull
  public final LinearLayout beforeLyt;

  @NonNull
  public final AppCompatTextView serviceHolderChangedByTV;

  @NonNull
  public final AppCompatTextView serviceHolderChangedTV;

  @NonNull
  public final AppCompatImageView serviceHolderDashLine;

  /**
   * Typed as plain View, so only the base View API is available through this field.
   */
  @NonNull
  public final View serviceHolderDivider;

  @NonNull
  public final LinearLayout serviceHolderTitleCL;

  @NonNull
  public final AppCompatTextView serviceHolderTitleTV;

  @NonNull
  public final AppCompatTextView serviceHolderTypeHintTV;

  @NonNull
  public final AppCompatTextView serviceHolderTypeTV;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument
   * before calling it.
   */
  private AdapterDialogServiceActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityLyt, @NonNull AppCompatTextView after,
      @NonNull LinearLayout afterLyt, @NonNull AppCompatTextView before,
      @NonNull LinearLayout beforeLyt, @NonNull AppCompatTextView serviceHolderChangedByTV,
      @NonNull AppCompatTextView serviceHolderChangedTV,
      @NonNull AppCompatImageView serviceHolderDashLine, @NonNull View serviceHolderDivider,
      @NonNull LinearLayout serviceHolderTitleCL, @NonNull AppCompatTextView serviceHolderTitleTV,
      @NonNull AppCompatTextView serviceHolderTypeHintTV,
      @NonNull AppCompatTextView serviceHolderTypeTV) {
    this.rootView = rootView;
    this.activityLyt = activityLyt;
    this.after = after;
    this.afterLyt = afterLyt;
    this.before = before;
    this.beforeLyt = beforeLyt;
    this.serviceHolderChangedByTV = serviceHolderChangedByTV;
    this.serviceHolderChangedTV = serviceHolderChangedTV;
    this.serviceHolderDashLine = serviceHolderDashLine;
    this.serviceHolderDivider = serviceHolderDivider;
    this.serviceHolderTitleCL = serviceHolderTitleCL;
    this.serviceHolderTitleTV = serviceHolderTitleTV;
    this.serviceHolderTypeHintTV = serviceHolderTypeHintTV;
    this.serviceHolderTypeTV = serviceHolderTypeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogServiceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a parent and stays detached
    // until the caller adds it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDialogServiceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the layout's own root; with true it
    // would return the parent, and bind would cast and search the wrong view.
    View root = inflater.inflate(R.layout.adapter_dialog_service_activity, parent, false);
    // A null parent combined with attachToParent true makes this addView call throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogServiceActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Breaking out of this block skips the return and falls through to the code that builds the
    // exception.
    missingId: {
      // The root serves as activityLyt without a lookup, so id is not yet set. A root that is not
      // a LinearLayout fails here with ClassCastException before any child is searched.
      LinearLayout activityLyt = (LinearLayout) rootView;

      // id keeps the last id tried. For example, if after and after_lyt are found but before is
      // not, id equals R.id.before when the block is left, and the message names that view.
      id = R.id.after;
      AppCompatTextView after = ViewBindings.findChildViewById(rootView, id);
      if (after == null) {
        break missingId;
      }

      id = R.id.after_lyt;
      LinearLayout afterLyt = ViewBindings.findChildViewById(rootView, id);
      if (afterLyt == null) {
        break missingId;
      }

      id = R.id.before;
      AppCompatTextView before = ViewBindings.findChildViewById(rootView, id);
      if (before == null) {
        break missingId;
      }

      id = R.id.before_lyt;
      LinearLayout beforeLyt = ViewBindings.findChildViewById(rootView, id);
      if (beforeLyt == null) {
        break missingId;
      }

      id = R.id.serviceHolderChangedByTV;
      AppCompatTextView serviceHolderChangedByTV = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderChangedByTV == null) {
        break missingId;
      }

      id = R.id.serviceHolderChangedTV;
      AppCompatTextView serviceHolderChangedTV = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderChangedTV == null) {
        break missingId;
      }

      id = R.id.serviceHolderDashLine;
      AppCompatImageView serviceHolderDashLine = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderDashLine == null) {
        break missingId;
      }

      id = R.id.serviceHolderDivider;
      View serviceHolderDivider = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderDivider == null) {
        break missingId;
      }

      id = R.id.serviceHolderTitleCL;
      LinearLayout serviceHolderTitleCL = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderTitleCL == null) {
        break missingId;
      }

      id = R.id.serviceHolderTitleTV;
      AppCompatTextView serviceHolderTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderTitleTV == null) {
        break missingId;
      }

      id = R.id.serviceHolderTypeHintTV;
      AppCompatTextView serviceHolderTypeHintTV = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderTypeHintTV == null) {
        break missingId;
      }

      id = R.id.serviceHolderTypeTV;
      AppCompatTextView serviceHolderTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (serviceHolderTypeTV == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root is cast again for the private
      // rootView field.
      return new AdapterDialogServiceActivityBinding((LinearLayout) rootView, activityLyt, after,
          afterLyt, before, beforeLyt, serviceHolderChangedByTV, serviceHolderChangedTV,
          serviceHolderDashLine, serviceHolderDivider, serviceHolderTitleCL, serviceHolderTitleTV,
          serviceHolderTypeHintTV, serviceHolderTypeTV);
    }
    // getResourceName turns the integer id into a readable package:id/entry name for the message.
    // A missing view is reported as a NullPointerException, not as a dedicated exception type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
