/*
 * Holds typed references to the views of the meeting_edit_location_fragment layout, so callers
 * read fields instead of repeating id lookups. Either inflate overload builds the view tree and
 * hands it to bind. bind looks up thirteen descendant views by id, casts the root to LinearLayout
 * and passes everything to the private constructor. bind can also be called alone on a tree
 * inflated elsewhere, as long as that tree has every required id. The fields are final and never
 * change after construction.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import im.actor.sdk.R;
import im.actor.sdk.view.DividerView;

public final class MeetingEditLocationFragmentBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed through getRoot, which returns it typed as
   * LinearLayout rather than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field below, it is set once by the constructor and is non-null, because bind
   * will not build an instance while any of these views is missing.
   */
  @NonNull
  public final AppCompatImageView bottomSheetHandle;

  @NonNull
  public final ConstraintLayout bottomSheetToolbar;

  @NonNull
  public final DividerView editLocationAddressDividerDV;

  @NonNull
  public final AppCompatEditText editLocationAddressET;

  /**
   * Typed as Fresco's SimpleDraweeView, so the layout must declare that class or a subclass under
   * this id; any other view type makes the typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SimpleDraweeView editLocationContainerSDV;

  @NonNull
  public final AppCompatImageView editLocationDoneIV;

  @NonNull
  public final AppCompatTextView editLocationEmptyLocationTV;

  @NonNull
  public final AppCompatTextView editLocationHeaderTV;

  @NonNull
  public final DividerView editLocationLinkDividerDV;

  @NonNull
  public final AppCompatEditText editLocationLinkET;

  @NonNull
  public final DividerView editLocationLocationDividerDV;

  @NonNull
  public final ConstraintLayout editLocationNotEmptyLocationCL;

  @NonNull
  public final AppCompatImageView editLocationRemoveIV;

  /**
   * Private so instances only come from bind, which has already checked every argument for null.
   */
  private MeetingEditLocationFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bottomSheetHandle,
      @NonNull ConstraintLayout bottomSheetToolbar,
      @NonNull DividerView editLocationAddressDividerDV,
      @NonNull AppCompatEditText editLocationAddressET,
      @NonNull SimpleDraweeView editLocationContainerSDV,
      @NonNull AppCompatImageView editLocationDoneIV,
      @NonNull AppCompatTextView editLocationEmptyLocationTV,
      @NonNull AppCompatTextView editLocationHeaderTV,
      @NonNull DividerView editLocationLinkDividerDV,
      @NonNull AppCompatEditText editLocationLinkET,
      @NonNull DividerView editLocationLocationDividerDV,
      @NonNull ConstraintLayout editLocationNotEmptyLocationCL,
      @NonNull AppCompatImageView editLocationRemoveIV) {
    this.rootView = rootView;
    this.bottomSheetHandle = bottomSheetHandle;
    this.bottomSheetToolbar = bottomSheetToolbar;
    this.editLocationAddressDividerDV = editLocationAddressDividerDV;
    this.editLocationAddressET = editLocationAddressET;
    this.editLocationContainerSDV = editLocationContainerSDV;
    this.editLocationDoneIV = editLocationDoneIV;
    this.editLocationEmptyLocationTV = editLocationEmptyLocationTV;
    this.editLocationHeaderTV = editLocationHeaderTV;
    this.editLocationLinkDividerDV = editLocationLinkDividerDV;
    this.editLocationLinkET = editLocationLinkET;
    this.editLocationLocationDividerDV = editLocationLocationDividerDV;
    this.editLocationNotEmptyLocationCL = editLocationNotEmptyLocationCL;
    this.editLocationRemoveIV = editLocationRemoveIV;
  }

  /**
   * Satisfies ViewBinding, and the covariant LinearLayout return lets callers use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes have no parent LayoutParams to
   * resolve against and are dropped; use the three-argument overload when the container is known.
   */
  @NonNull
  public static MeetingEditLocationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static MeetingEditLocationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root instead
    // of parent, while parent still supplies LayoutParams for that root.
    View root = inflater.inflate(R.layout.meeting_edit_location_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Required ids are looked up in a fixed order, and only the first one not found is reported.
   * Example: if both editLocationDoneIV and editLocationRemoveIV are absent, the exception names
   * editLocationDoneIV because it is checked earlier.
   */
  @NonNull
  public static MeetingEditLocationFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // findChildViewById searches below rootView and skips rootView itself, so these ids must sit
      // on descendants of the root.
      id = R.id.bottomSheetHandle;
      AppCompatImageView bottomSheetHandle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetHandle == null) {
        break missingId;
      }

      id = R.id.bottomSheetToolbar;
      ConstraintLayout bottomSheetToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetToolbar == null) {
        break missingId;
      }

      id = R.id.editLocationAddressDividerDV;
      DividerView editLocationAddressDividerDV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationAddressDividerDV == null) {
        break missingId;
      }

      id = R.id.editLocationAddressET;
      AppCompatEditText editLocationAddressET = ViewBindings.findChildViewById(rootView, id);
      if (editLocationAddressET == null) {
        break missingId;
      }

      id = R.id.editLocationContainerSDV;
      SimpleDraweeView editLocationContainerSDV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationContainerSDV == null) {
        break missingId;
      }

      id = R.id.editLocationDoneIV;
      AppCompatImageView editLocationDoneIV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationDoneIV == null) {
        break missingId;
      }

      id = R.id.editLocationEmptyLocationTV;
      AppCompatTextView editLocationEmptyLocationTV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationEmptyLocationTV == null) {
        break missingId;
      }

      id = R.id.editLocationHeaderTV;
      AppCompatTextView editLocationHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationHeaderTV == null) {
        break missingId;
      }

      id = R.id.editLocationLinkDividerDV;
      DividerView editLocationLinkDividerDV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationLinkDividerDV == null) {
        break missingId;
      }

      id = R.id.editLocationLinkET;
      AppCompatEditText editLocationLinkET = ViewBindings.findChildViewById(rootView, id);
      if (editLocationLinkET == null) {
        break missingId;
      }

      id = R.id.editLocationLocationDividerDV;
      DividerView editLocationLocationDividerDV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationLocationDividerDV == null) {
        break missingId;
      }

      id = R.id.editLocationNotEmptyLocationCL;
      ConstraintLayout editLocationNotEmptyLocationCL = ViewBindings.findChildViewById(rootView, id);
      if (editLocationNotEmptyLocationCL == null) {
        break missingId;
      }

      id = R.id.editLocationRemoveIV;
      AppCompatImageView editLocationRemoveIV = ViewBindings.findChildViewById(rootView, id);
      if (editLocationRemoveIV == null) {
        break missingId;
      }

      // The root cast runs only after all thirteen lookups succeed, so a root that is not a
      // LinearLayout raises ClassCastException here instead of the missing-view error.
      return new MeetingEditLocationFragmentBinding((LinearLayout) rootView, bottomSheetHandle,
          bottomSheetToolbar, editLocationAddressDividerDV, editLocationAddressET,
          editLocationContainerSDV, editLocationDoneIV, editLocationEmptyLocationTV,
          editLocationHeaderTV, editLocationLinkDividerDV, editLocationLinkET,
          editLocationLocationDividerDV, editLocationNotEmptyLocationCL, editLocationRemoveIV);
    }
    // id still holds the constant from the failed lookup, and getResourceName turns it into a
    // "package:id/entry" string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
