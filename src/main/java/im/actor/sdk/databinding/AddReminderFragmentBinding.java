/*
 * Binds the reminder form layout: a LinearLayout root holding two date views, two edit texts for
 * title and description, a title label, a next button image, a handle image and a toolbar row. The
 * inflate overloads inflate R.layout.add_reminder_fragment and always finish in bind. bind finds
 * all eight children or throws before an instance exists, so a caller holding a binding can use
 * every field without null checks. The binding only keeps references to views owned by the
 * inflated hierarchy and adds no state or behaviour of its own.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.core.modules.workspace.calendar.view.CalendarEventDateView;
import im.actor.sdk.R;

public final class AddReminderFragmentBinding implements ViewBinding {
  /**
   * Top of the bound hierarchy, returned by getRoot, which is what a caller places on screen; bind
   * casts the supplied root to LinearLayout, so another root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * addReminderDateDV and addReminderTimeDV share the CalendarEventDateView type and differ only
   * by layout id, so code that mixes them up still compiles.
   */
  @NonNull
  public final CalendarEventDateView addReminderDateDV;

  @NonNull
  public final AppCompatEditText addReminderDescET;

  @NonNull
  public final AppCompatImageView addReminderNextBtnIV;

  @NonNull
  public final CalendarEventDateView addReminderTimeDV;

  @NonNull
  public final AppCompatEditText addReminderTitleET;

  @NonNull
  public final AppCompatTextView addReminderTitleTV;

  @NonNull
  public final AppCompatImageView bottomSheetHandle;

  /**
   * bottomSheetToolbar is a child LinearLayout inside the root and is not the same view as
   * rootView, even though both have the same type.
   */
  @NonNull
  public final LinearLayout bottomSheetToolbar;

  /**
   * Private, so bind is the only way in, and it passes only references it has already checked for
   * null.
   */
  private AddReminderFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarEventDateView addReminderDateDV,
      @NonNull AppCompatEditText addReminderDescET,
      @NonNull AppCompatImageView addReminderNextBtnIV,
      @NonNull CalendarEventDateView addReminderTimeDV,
      @NonNull AppCompatEditText addReminderTitleET,
      @NonNull AppCompatTextView addReminderTitleTV, @NonNull AppCompatImageView bottomSheetHandle,
      @NonNull LinearLayout bottomSheetToolbar) {
    this.rootView = rootView;
    this.addReminderDateDV = addReminderDateDV;
    this.addReminderDescET = addReminderDescET;
    this.addReminderNextBtnIV = addReminderNextBtnIV;
    this.addReminderTimeDV = addReminderTimeDV;
    this.addReminderTitleET = addReminderTitleET;
    this.addReminderTitleTV = addReminderTitleTV;
    this.bottomSheetHandle = bottomSheetHandle;
    this.bottomSheetToolbar = bottomSheetToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddReminderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddReminderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_reminder_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddReminderFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Eight lookups run in field order, and each one overwrites id before it searches, so the
    // break carries the first id not found; with the description and toolbar both missing, only
    // addReminderDescET's id is reported.
    missingId: {
      id = R.id.addReminderDateDV;
      CalendarEventDateView addReminderDateDV = ViewBindings.findChildViewById(rootView, id);
      if (addReminderDateDV == null) {
        break missingId;
      }

      id = R.id.addReminderDescET;
      AppCompatEditText addReminderDescET = ViewBindings.findChildViewById(rootView, id);
      if (addReminderDescET == null) {
        break missingId;
      }

      id = R.id.addReminderNextBtnIV;
      AppCompatImageView addReminderNextBtnIV = ViewBindings.findChildViewById(rootView, id);
      if (addReminderNextBtnIV == null) {
        break missingId;
      }

      id = R.id.addReminderTimeDV;
      CalendarEventDateView addReminderTimeDV = ViewBindings.findChildViewById(rootView, id);
      if (addReminderTimeDV == null) {
        break missingId;
      }

      id = R.id.addReminderTitleET;
      AppCompatEditText addReminderTitleET = ViewBindings.findChildViewById(rootView, id);
      if (addReminderTitleET == null) {
        break missingId;
      }

      id = R.id.addReminderTitleTV;
      AppCompatTextView addReminderTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (addReminderTitleTV == null) {
        break missingId;
      }

      id = R.id.bottomSheetHandle;
      AppCompatImageView bottomSheetHandle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetHandle == null) {
        break missingId;
      }

      id = R.id.bottomSheetToolbar;
      LinearLayout bottomSheetToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetToolbar == null) {
        break missingId;
      }

      return new AddReminderFragmentBinding((LinearLayout) rootView, addReminderDateDV,
          addReminderDescET, addReminderNextBtnIV, addReminderTimeDV, addReminderTitleET,
          addReminderTitleTV, bottomSheetHandle, bottomSheetToolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the exception
    // message is readable; only reached through a break, never after a successful lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
