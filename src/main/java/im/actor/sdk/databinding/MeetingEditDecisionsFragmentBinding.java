/*
 * Holds typed references to the views of the meeting_edit_decisions_fragment layout, so callers
 * can reach them without repeated findViewById calls. Control enters through one of the inflate
 * overloads, which inflate the layout and hand the root to bind, or directly through bind when the
 * layout is already inflated. bind looks up all twenty child views in a fixed order and stops at
 * the first one it cannot find, reporting that id. Only when every lookup succeeds does it build
 * the binding through the private constructor. Every reference is final and set once, so a binding
 * never changes after creation.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.util.view.OvalValueView;
import im.actor.sdk.view.DividerView;

/**
 * Implements ViewBinding so generic code can obtain the root through getRoot. Instances come only
 * from bind, since the constructor is private.
 */
public final class MeetingEditDecisionsFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot. bind casts the passed
   * view to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is the child that bind found under its own id. None is null, because bind
   * throws instead of building a binding with a gap.
   */
  @NonNull
  public final AppCompatImageView bottomSheetHandle;

  @NonNull
  public final ConstraintLayout bottomSheetToolbar;

  @NonNull
  public final AppCompatSpinner editDecisionAgendaSelectorSP;

  @NonNull
  public final AppCompatTextView editDecisionAgendaSelectorTitleTV;

  @NonNull
  public final DividerView editDecisionDateContainerDV;

  @NonNull
  public final FlexboxLayout editDecisionDateContainerFBL;

  @NonNull
  public final AppCompatTextView editDecisionDateEmptyTV;

  @NonNull
  public final OvalValueView editDecisionDateHolderOV;

  @NonNull
  public final AppCompatImageView editDecisionDeleteIV;

  @NonNull
  public final DividerView editDecisionDescriptionDV;

  @NonNull
  public final AppCompatEditText editDecisionDescriptionET;

  @NonNull
  public final AppCompatImageView editDecisionDoneIV;

  @NonNull
  public final AppCompatTextView editDecisionEmptyMembersTV;

  @NonNull
  public final AppCompatTextView editDecisionHeaderTV;

  @NonNull
  public final LinearLayout editDecisionMembersContainerLL;

  @NonNull
  public final DividerView editDecisionMembersDV;

  @NonNull
  public final RecyclerView editDecisionMembersRV;

  @NonNull
  public final AppCompatTextView editDecisionRecordDateTV;

  @NonNull
  public final AppCompatButton editDecisionStatusBT;

  @NonNull
  public final AppCompatEditText editDecisionTitleET;

  /**
   * Called only from bind after every lookup has succeeded, and it stores each argument unchanged.
   * Argument order must match this parameter list exactly: several parameters share a type (three
   * DividerView, five AppCompatTextView), so a swap would still compile.
   */
  private MeetingEditDecisionsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bottomSheetHandle,
      @NonNull ConstraintLayout bottomSheetToolbar,
      @NonNull AppCompatSpinner editDecisionAgendaSelectorSP,
      @NonNull AppCompatTextView editDecisionAgendaSelectorTitleTV,
      @NonNull DividerView editDecisionDateContainerDV,
      @NonNull FlexboxLayout editDecisionDateContainerFBL,
      @NonNull AppCompatTextView editDecisionDateEmptyTV,
      @NonNull OvalValueView editDecisionDateHolderOV,
      @NonNull AppCompatImageView editDecisionDeleteIV,
      @NonNull DividerView editDecisionDescriptionDV,
      @NonNull AppCompatEditText editDecisionDescriptionET,
      @NonNull AppCompatImageView editDecisionDoneIV,
      @NonNull AppCompatTextView editDecisionEmptyMembersTV,
      @NonNull AppCompatTextView editDecisionHeaderTV,
      @NonNull LinearLayout editDecisionMembersContainerLL,
      @NonNull DividerView editDecisionMembersDV, @NonNull RecyclerView editDecisionMembersRV,
      @NonNull AppCompatTextView editDecisionRecordDateTV, @NonNull AppCompatButton editDecisionStatusBT,
      @NonNull AppCompatEditText editDecisionTitleET) {
    this.rootView = rootView;
    this.bottomSheetHandle = bottomSheetHandle;
    this.bottomSheetToolbar = bottomSheetToolbar;
    this.editDecisionAgendaSelectorSP = editDecisionAgendaSelectorSP;
    this.editDecisionAgendaSelectorTitleTV = editDecisionAgendaSelectorTitleTV;
    this.editDecisionDateContainerDV = editDecisionDateContainerDV;
    this.editDecisionDateContainerFBL = editDecisionDateContainerFBL;
    this.editDecisionDateEmptyTV = editDecisionDateEmptyTV;
    this.editDecisionDateHolderOV = editDecisionDateHolderOV;
    this.editDecisionDeleteIV = editDecisionDeleteIV;
    this.editDecisionDescriptionDV = editDecisionDescriptionDV;
    this.editDecisionDescriptionET = editDecisionDescriptionET;
    this.editDecisionDoneIV = editDecisionDoneIV;
    this.editDecisionEmptyMembersTV = editDecisionEmptyMembersTV;
    this.editDecisionHeaderTV = editDecisionHeaderTV;
    this.editDecisionMembersContainerLL = editDecisionMembersContainerLL;
    this.editDecisionMembersDV = editDecisionMembersDV;
    this.editDecisionMembersRV = editDecisionMembersRV;
    this.editDecisionRecordDateTV = editDecisionRecordDateTV;
    this.editDecisionStatusBT = editDecisionStatusBT;
    this.editDecisionTitleET = editDecisionTitleET;
  }

  /**
   * Returns the same view that bind received, already typed as LinearLayout. This is the object to
   * add to a hierarchy or return as a content view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes get no LayoutParams from a
   * container and nothing is attached. The caller must place getRoot() itself.
   */
  @NonNull
  public static MeetingEditDecisionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingEditDecisionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot still lets a non-null parent supply matching LayoutParams. It
    // also returns the layout root itself rather than the parent, which bind needs as its starting
    // view.
    View root = inflater.inflate(R.layout.meeting_edit_decisions_fragment, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view inflated from this layout and searches its descendants by id. A view found
   * under the right id but of another type fails with ClassCastException at the assignment, since
   * findChildViewById returns a generic type.
   */
  @NonNull
  public static MeetingEditDecisionsFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // break missingId leaves this labeled block with id still holding the lookup that failed. The
    // label and the String declared after the block live in separate namespaces, so sharing the
    // name is legal.
    missingId: {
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

      id = R.id.editDecisionAgendaSelectorSP;
      AppCompatSpinner editDecisionAgendaSelectorSP = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionAgendaSelectorSP == null) {
        break missingId;
      }

      id = R.id.editDecisionAgendaSelectorTitleTV;
      AppCompatTextView editDecisionAgendaSelectorTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionAgendaSelectorTitleTV == null) {
        break missingId;
      }

      id = R.id.editDecisionDateContainerDV;
      DividerView editDecisionDateContainerDV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDateContainerDV == null) {
        break missingId;
      }

      id = R.id.editDecisionDateContainerFBL;
      FlexboxLayout editDecisionDateContainerFBL = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDateContainerFBL == null) {
        break missingId;
      }

      id = R.id.editDecisionDateEmptyTV;
      AppCompatTextView editDecisionDateEmptyTV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDateEmptyTV == null) {
        break missingId;
      }

      id = R.id.editDecisionDateHolderOV;
      OvalValueView editDecisionDateHolderOV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDateHolderOV == null) {
        break missingId;
      }

      id = R.id.editDecisionDeleteIV;
      AppCompatImageView editDecisionDeleteIV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDeleteIV == null) {
        break missingId;
      }

      id = R.id.editDecisionDescriptionDV;
      DividerView editDecisionDescriptionDV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDescriptionDV == null) {
        break missingId;
      }

      id = R.id.editDecisionDescriptionET;
      AppCompatEditText editDecisionDescriptionET = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDescriptionET == null) {
        break missingId;
      }

      // Worked case: if this view is absent, the eleven lookups above have succeeded, the break
      // leaves id equal to R.id.editDecisionDoneIV, and the thrown message names that entry. The
      // first missing view in this order is the one reported, even if later ones are also absent.
      id = R.id.editDecisionDoneIV;
      AppCompatImageView editDecisionDoneIV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionDoneIV == null) {
        break missingId;
      }

      id = R.id.editDecisionEmptyMembersTV;
      AppCompatTextView editDecisionEmptyMembersTV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionEmptyMembersTV == null) {
        break missingId;
      }

      id = R.id.editDecisionHeaderTV;
      AppCompatTextView editDecisionHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionHeaderTV == null) {
        break missingId;
      }

      id = R.id.editDecisionMembersContainerLL;
      LinearLayout editDecisionMembersContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionMembersContainerLL == null) {
        break missingId;
      }

      id = R.id.editDecisionMembersDV;
      DividerView editDecisionMembersDV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionMembersDV == null) {
        break missingId;
      }

      id = R.id.editDecisionMembersRV;
      RecyclerView editDecisionMembersRV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionMembersRV == null) {
        break missingId;
      }

      id = R.id.editDecisionRecordDateTV;
      AppCompatTextView editDecisionRecordDateTV = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionRecordDateTV == null) {
        break missingId;
      }

      id = R.id.editDecisionStatusBT;
      AppCompatButton editDecisionStatusBT = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionStatusBT == null) {
        break missingId;
      }

      id = R.id.editDecisionTitleET;
      AppCompatEditText editDecisionTitleET = ViewBindings.findChildViewById(rootView, id);
      if (editDecisionTitleET == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null. The cast throws ClassCastException
      // if the given root is not a LinearLayout.
      return new MeetingEditDecisionsFragmentBinding((LinearLayout) rootView, bottomSheetHandle,
          bottomSheetToolbar, editDecisionAgendaSelectorSP, editDecisionAgendaSelectorTitleTV,
          editDecisionDateContainerDV, editDecisionDateContainerFBL, editDecisionDateEmptyTV,
          editDecisionDateHolderOV, editDecisionDeleteIV, editDecisionDescriptionDV,
          editDecisionDescriptionET, editDecisionDoneIV, editDecisionEmptyMembersTV,
          editDecisionHeaderTV, editDecisionMembersContainerLL, editDecisionMembersDV,
          editDecisionMembersRV, editDecisionRecordDateTV, editDecisionStatusBT,
          editDecisionTitleET);
    }
    // getResourceName yields the full package:type/entry name, so the message identifies the view
    // by its resource name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the contract that any returned binding holds
    // all twenty views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
