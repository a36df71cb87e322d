/*
 * Binds the views of the layout R.layout.meeting_edit_fragment to typed final fields, so callers
 * can reach each view without their own findViewById calls. The inflate overloads inflate that
 * layout and pass its root to bind. bind looks up 46 child views by id in a fixed order and stops
 * at the first lookup that returns null. A null lookup ends in a NullPointerException that names
 * the missing id, so a binding object exists only when every view was found. After construction
 * the object holds only final references and is never changed.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.woxthebox.draglistview.DragListView;

import im.actor.sdk.R;
import im.actor.sdk.util.view.OvalValueView;

public final class MeetingEditFragmentBinding implements ViewBinding {
  /**
   * Holds the exact view that was passed to bind, cast to ConstraintLayout, so the layout's root
   * element must be a ConstraintLayout. It stays private and is read only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field name differs from its view id: bind fills it from R.id._agendaDivider. It is typed
   * as plain View, so any view class in the layout fits without a cast failure.
   */
  @NonNull
  public final View AgendaDivider;

  /**
   * Filled from R.id._decisionDivider, not from an id matching the field name, and typed as plain
   * View like the field above.
   */
  @NonNull
  public final View DecisionDivider;

  /**
   * Filled from R.id._locationHeaderLL, so renaming this field does not change which id is looked
   * up in bind.
   */
  @NonNull
  public final LinearLayout LocationHeaderLL;

  @NonNull
  public final AppCompatImageView meetingEditAddAgendaIV;

  @NonNull
  public final AppCompatImageView meetingEditAddAttachIV;

  @NonNull
  public final AppCompatImageView meetingEditAddDecisionIV;

  @NonNull
  public final AppCompatImageView meetingEditAddLocationIV;

  @NonNull
  public final ConstraintLayout meetingEditAgendaAndDecisionContainerCL;

  /**
   * The lookup in bind is generic and the result is assigned to a DragListView local. If the
   * layout puts a different view class under this id, bind fails with a ClassCastException, not
   * with the missing-view NullPointerException.
   */
  @NonNull
  public final DragListView meetingEditAgendasDLV;

  @NonNull
  public final AppCompatTextView meetingEditAgendasTitleTV;

  @NonNull
  public final AppCompatTextView meetingEditAttachCounterTV;

  @NonNull
  public final LinearLayout meetingEditAttachHeaderLL;

  @NonNull
  public final LinearLayout meetingEditAttachmentContainerLL;

  @NonNull
  public final FrameLayout meetingEditAttachmentFragmentContainerFL;

  @NonNull
  public final RecyclerView meetingEditAttachmentsRV;

  /**
   * Typed with this module's own OvalValueView, so the view under R.id.meetingEditDateOV must be
   * that class or a subclass, or bind throws a ClassCastException.
   */
  @NonNull
  public final OvalValueView meetingEditDateOV;

  @NonNull
  public final DragListView meetingEditDecisionsDLV;

  @NonNull
  public final AppCompatTextView meetingEditDecisionsTitleTV;

  @NonNull
  public final AppCompatEditText meetingEditDescriptionET;

  @NonNull
  public final OvalValueView meetingEditDurationOV;

  @NonNull
  public final AppCompatTextView meetingEditEmptyAttachTV;

  @NonNull
  public final AppCompatTextView meetingEditEmptyDateTV;

  @NonNull
  public final AppCompatTextView meetingEditEmptyDurationTV;

  @NonNull
  public final AppCompatTextView meetingEditEmptyLocationTV;

  @NonNull
  public final AppCompatTextView meetingEditEmptyMembersTV;

  @NonNull
  public final AppCompatTextView meetingEditEmptyTagTV;

  @NonNull
  public final AppCompatImageView meetingEditLocationAddressRemoveIV;

  @NonNull
  public final AppCompatTextView meetingEditLocationAddressTV;

  @NonNull
  public final AppCompatImageView meetingEditLocationLinkRemoveIV;

  @NonNull
  public final AppCompatTextView meetingEditLocationLinkTV;

  @NonNull
  public final ConstraintLayout meetingEditLocationNotEmptyContainerCL;

  @NonNull
  public final AppCompatImageView meetingEditLocationRemoveIV;

  /**
   * Typed as the drawee library's SimpleDraweeView, so the layout must declare that view class (or
   * a subclass) for R.id.meetingEditLocationSDV.
   */
  @NonNull
  public final SimpleDraweeView meetingEditLocationSDV;

  @NonNull
  public final AppCompatTextView meetingEditLocationTitleTV;

  /**
   * This scroll container is looked up like every other view. Being a parent of other bound views
   * does not exempt it from the null check in bind.
   */
  @NonNull
  public final NestedScrollView meetingEditMainContainerNSV;

  @NonNull
  public final LinearLayout meetingEditMembersContainerLL;

  @NonNull
  public final RecyclerView meetingEditMembersRV;

  @NonNull
  public final AppCompatTextView meetingEditRecordDateTV;

  @NonNull
  public final ConstraintLayout meetingEditShowChatBgCL;

  @NonNull
  public final LinearLayout meetingEditShowChatContainerLL;

  @NonNull
  public final AppCompatTextView meetingEditShowChatTV;

  /**
   * Like each field here, this is found by searching inside the root. A view with the same id
   * placed elsewhere in the window is not picked up.
   */
  @NonNull
  public final AppCompatButton meetingEditStatusBT;

  @NonNull
  public final LinearLayout meetingEditTagsNotEmptyContainerLL;

  @NonNull
  public final RecyclerView meetingEditTagsRV;

  @NonNull
  public final AppCompatEditText meetingEditTitleET;

  @NonNull
  public final AppCompatTextView meetingEditUnreadBadgeTV;

  /**
   * Arguments are positional, and many share a type: for example, 17 parameters are
   * AppCompatTextView. Swapping two same-typed arguments in the call in bind would still compile
   * but would bind the wrong views, so the parameter order and the argument order there must
   * change together.
   */
  private MeetingEditFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull View AgendaDivider,
      @NonNull View DecisionDivider, @NonNull LinearLayout LocationHeaderLL,
      @NonNull AppCompatImageView meetingEditAddAgendaIV,
      @NonNull AppCompatImageView meetingEditAddAttachIV,
      @NonNull AppCompatImageView meetingEditAddDecisionIV,
      @NonNull AppCompatImageView meetingEditAddLocationIV,
      @NonNull ConstraintLayout meetingEditAgendaAndDecisionContainerCL,
      @NonNull DragListView meetingEditAgendasDLV,
      @NonNull AppCompatTextView meetingEditAgendasTitleTV,
      @NonNull AppCompatTextView meetingEditAttachCounterTV,
      @NonNull LinearLayout meetingEditAttachHeaderLL,
      @NonNull LinearLayout meetingEditAttachmentContainerLL,
      @NonNull FrameLayout meetingEditAttachmentFragmentContainerFL,
      @NonNull RecyclerView meetingEditAttachmentsRV, @NonNull OvalValueView meetingEditDateOV,
      @NonNull DragListView meetingEditDecisionsDLV,
      @NonNull AppCompatTextView meetingEditDecisionsTitleTV,
      @NonNull AppCompatEditText meetingEditDescriptionET,
      @NonNull OvalValueView meetingEditDurationOV,
      @NonNull AppCompatTextView meetingEditEmptyAttachTV,
      @NonNull AppCompatTextView meetingEditEmptyDateTV,
      @NonNull AppCompatTextView meetingEditEmptyDurationTV,
      @NonNull AppCompatTextView meetingEditEmptyLocationTV,
      @NonNull AppCompatTextView meetingEditEmptyMembersTV,
      @NonNull AppCompatTextView meetingEditEmptyTagTV,
      @NonNull AppCompatImageView meetingEditLocationAddressRemoveIV,
      @NonNull AppCompatTextView meetingEditLocationAddressTV,
      @NonNull AppCompatImageView meetingEditLocationLinkRemoveIV,
      @NonNull AppCompatTextView meetingEditLocationLinkTV,
      @NonNull ConstraintLayout meetingEditLocationNotEmptyContainerCL,
      @NonNull AppCompatImageView meetingEditLocationRemoveIV,
      @NonNull SimpleDraweeView meetingEditLocationSDV,
      @NonNull AppCompatTextView meetingEditLocationTitleTV,
      @NonNull NestedScrollView meetingEditMainContainerNSV,
      @NonNull LinearLayout meetingEditMembersContainerLL,
      @NonNull RecyclerView meetingEditMembersRV,
      @NonNull AppCompatTextView meetingEditRecordDateTV,
      @NonNull ConstraintLayout meetingEditShowChatBgCL,
      @NonNull LinearLayout meetingEditShowChatContainerLL,
      @NonNull AppCompatTextView meetingEditShowChatTV,
      @NonNull AppCompatButton meetingEditStatusBT,
      @NonNull LinearLayout meetingEditTagsNotEmptyContainerLL,
      @NonNull RecyclerView meetingEditTagsRV, @NonNull AppCompatEditText meetingEditTitleET,
      @NonNull AppCompatTextView meetingEditUnreadBadgeTV) {
    // Only stores references. No lookups or checks happen here, because bind has already checked
    // every argument for null before calling.
    this.rootView = rootView;
    this.AgendaDivider = AgendaDivider;
    this.DecisionDivider = DecisionDivider;
    this.LocationHeaderLL = LocationHeaderLL;
    this.meetingEditAddAgendaIV = meetingEditAddAgendaIV;
    this.meetingEditAddAttachIV = meetingEditAddAttachIV;
    this.meetingEditAddDecisionIV = meetingEditAddDecisionIV;
    this.meetingEditAddLocationIV = meetingEditAddLocationIV;
    this.meetingEditAgendaAndDecisionContainerCL = meetingEditAgendaAndDecisionContainerCL;
    this.meetingEditAgendasDLV = meetingEditAgendasDLV;
    this.meetingEditAgendasTitleTV = meetingEditAgendasTitleTV;
    this.meetingEditAttachCounterTV = meetingEditAttachCounterTV;
    this.meetingEditAttachHeaderLL = meetingEditAttachHeaderLL;
    this.meetingEditAttachmentContainerLL = meetingEditAttachmentContainerLL;
    this.meetingEditAttachmentFragmentContainerFL = meetingEditAttachmentFragmentContainerFL;
    this.meetingEditAttachmentsRV = meetingEditAttachmentsRV;
    this.meetingEditDateOV = meetingEditDateOV;
    this.meetingEditDecisionsDLV = meetingEditDecisionsDLV;
    this.meetingEditDecisionsTitleTV = meetingEditDecisionsTitleTV;
    this.meetingEditDescriptionET = meetingEditDescriptionET;
    this.meetingEditDurationOV = meetingEditDurationOV;
    this.meetingEditEmptyAttachTV = meetingEditEmptyAttachTV;
    this.meetingEditEmptyDateTV = meetingEditEmptyDateTV;
    this.meetingEditEmptyDurationTV = meetingEditEmptyDurationTV;
    this.meetingEditEmptyLocationTV = meetingEditEmptyLocationTV;
    this.meetingEditEmptyMembersTV = meetingEditEmptyMembersTV;
    this.meetingEditEmptyTagTV = meetingEditEmptyTagTV;
    this.meetingEditLocationAddressRemoveIV = meetingEditLocationAddressRemoveIV;
    this.meetingEditLocationAddressTV = meetingEditLocationAddressTV;
    this.meetingEditLocationLinkRemoveIV = meetingEditLocationLinkRemoveIV;
    this.meetingEditLocationLinkTV = meetingEditLocationLinkTV;
    this.meetingEditLocationNotEmptyContainerCL = meetingEditLocationNotEmptyContainerCL;
    this.meetingEditLocationRemoveIV = meetingEditLocationRemoveIV;
    this.meetingEditLocationSDV = meetingEditLocationSDV;
    this.meetingEditLocationTitleTV = meetingEditLocationTitleTV;
    this.meetingEditMainContainerNSV = meetingEditMainContainerNSV;
    this.meetingEditMembersContainerLL = meetingEditMembersContainerLL;
    this.meetingEditMembersRV = meetingEditMembersRV;
    this.meetingEditRecordDateTV = meetingEditRecordDateTV;
    this.meetingEditShowChatBgCL = meetingEditShowChatBgCL;
    this.meetingEditShowChatContainerLL = meetingEditShowChatContainerLL;
    this.meetingEditShowChatTV = meetingEditShowChatTV;
    this.meetingEditStatusBT = meetingEditStatusBT;
    this.meetingEditTagsNotEmptyContainerLL = meetingEditTagsNotEmptyContainerLL;
    this.meetingEditTagsRV = meetingEditTagsRV;
    this.meetingEditTitleET = meetingEditTitleET;
    this.meetingEditUnreadBadgeTV = meetingEditUnreadBadgeTV;
  }

  /**
   * The return type is narrowed from View to ConstraintLayout, which the override allows. Callers
   * therefore get the root as a ConstraintLayout without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach. The inflated root is therefore detached, and
   * layout params declared on the root element are not resolved against a parent; the caller must
   * add the root to a container itself.
   */
  @NonNull
  public static MeetingEditFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced for addView.
   * When attachToParent is false, parent is used only during inflation and may be null.
   */
  @NonNull
  public static MeetingEditFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the inflater can build layout params for the root, but attach
    // is always false here. Inflating with attach set to true would make the inflater return the
    // parent instead of the layout root, and bind needs the layout root itself.
    View root = inflater.inflate(R.layout.meeting_edit_fragment, parent, false);
    if (attachToParent) {
      // Adds the root as the last child using the layout params created during inflation, so it
      // comes after any children the parent already has.
      parent.addView(root);
    }
    // The same path as a direct bind call. If the inflated layout lacks a required id, inflate
    // throws the same NullPointerException that bind throws.
    return bind(root);
  }

  /**
   * Works on any view tree already inflated from this layout, for example one created by a
   * fragment's own inflation. The 46 lookups run in a fixed order. The first null result skips all
   * later lookups and jumps to the error path, so at most one missing id is ever reported per
   * call.
   */
  @NonNull
  public static MeetingEditFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id, so the first missing view can be reported by resource name.
    int id;
    // The labelled block lets each failed lookup exit past the return statement with one break.
    // The code after the block is therefore reached only when some lookup returned null, and id
    // then still holds that lookup's id.
    missingId: {
      // Each step assigns id before its lookup. Because of that order, when a break happens, id
      // names the view that was not found, not the one checked before it.
      id = R.id._agendaDivider;
      View _agendaDivider = ViewBindings.findChildViewById(rootView, id);
      if (_agendaDivider == null) {
        break missingId;
      }

      id = R.id._decisionDivider;
      View _decisionDivider = ViewBindings.findChildViewById(rootView, id);
      if (_decisionDivider == null) {
        break missingId;
      }

      id = R.id._locationHeaderLL;
      LinearLayout _locationHeaderLL = ViewBindings.findChildViewById(rootView, id);
      if (_locationHeaderLL == null) {
        break missingId;
      }

      id = R.id.meetingEditAddAgendaIV;
      AppCompatImageView meetingEditAddAgendaIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAddAgendaIV == null) {
        break missingId;
      }

      id = R.id.meetingEditAddAttachIV;
      AppCompatImageView meetingEditAddAttachIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAddAttachIV == null) {
        break missingId;
      }

      id = R.id.meetingEditAddDecisionIV;
      AppCompatImageView meetingEditAddDecisionIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAddDecisionIV == null) {
        break missingId;
      }

      id = R.id.meetingEditAddLocationIV;
      AppCompatImageView meetingEditAddLocationIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAddLocationIV == null) {
        break missingId;
      }

      id = R.id.meetingEditAgendaAndDecisionContainerCL;
      ConstraintLayout meetingEditAgendaAndDecisionContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAgendaAndDecisionContainerCL == null) {
        break missingId;
      }

      // Lookups continue in the declared order. For example, if both meetingEditAgendasDLV and
      // meetingEditTitleET were absent, the error would name meetingEditAgendasDLV, because it is
      // checked first and the later lookup never runs.
      id = R.id.meetingEditAgendasDLV;
      DragListView meetingEditAgendasDLV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAgendasDLV == null) {
        break missingId;
      }

      id = R.id.meetingEditAgendasTitleTV;
      AppCompatTextView meetingEditAgendasTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAgendasTitleTV == null) {
        break missingId;
      }

      id = R.id.meetingEditAttachCounterTV;
      AppCompatTextView meetingEditAttachCounterTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAttachCounterTV == null) {
        break missingId;
      }

      id = R.id.meetingEditAttachHeaderLL;
      LinearLayout meetingEditAttachHeaderLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAttachHeaderLL == null) {
        break missingId;
      }

      id = R.id.meetingEditAttachmentContainerLL;
      LinearLayout meetingEditAttachmentContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAttachmentContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingEditAttachmentFragmentContainerFL;
      FrameLayout meetingEditAttachmentFragmentContainerFL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAttachmentFragmentContainerFL == null) {
        break missingId;
      }

      id = R.id.meetingEditAttachmentsRV;
      RecyclerView meetingEditAttachmentsRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditAttachmentsRV == null) {
        break missingId;
      }

      id = R.id.meetingEditDateOV;
      OvalValueView meetingEditDateOV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditDateOV == null) {
        break missingId;
      }

      id = R.id.meetingEditDecisionsDLV;
      DragListView meetingEditDecisionsDLV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditDecisionsDLV == null) {
        break missingId;
      }

      id = R.id.meetingEditDecisionsTitleTV;
      AppCompatTextView meetingEditDecisionsTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditDecisionsTitleTV == null) {
        break missingId;
      }

      id = R.id.meetingEditDescriptionET;
      AppCompatEditText meetingEditDescriptionET = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditDescriptionET == null) {
        break missingId;
      }

      id = R.id.meetingEditDurationOV;
      OvalValueView meetingEditDurationOV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditDurationOV == null) {
        break missingId;
      }

      id = R.id.meetingEditEmptyAttachTV;
      AppCompatTextView meetingEditEmptyAttachTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditEmptyAttachTV == null) {
        break missingId;
      }

      id = R.id.meetingEditEmptyDateTV;
      AppCompatTextView meetingEditEmptyDateTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditEmptyDateTV == null) {
        break missingId;
      }

      id = R.id.meetingEditEmptyDurationTV;
      AppCompatTextView meetingEditEmptyDurationTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditEmptyDurationTV == null) {
        break missingId;
      }

      id = R.id.meetingEditEmptyLocationTV;
      AppCompatTextView meetingEditEmptyLocationTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditEmptyLocationTV == null) {
        break missingId;
      }

      id = R.id.meetingEditEmptyMembersTV;
      AppCompatTextView meetingEditEmptyMembersTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditEmptyMembersTV == null) {
        break missingId;
      }

      id = R.id.meetingEditEmptyTagTV;
      AppCompatTextView meetingEditEmptyTagTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditEmptyTagTV == null) {
        break missingId;
      }

      // Views with similar names, such as this remove icon, are separate ids with separate checks.
      // Each must exist on its own for bind to succeed.
      id = R.id.meetingEditLocationAddressRemoveIV;
      AppCompatImageView meetingEditLocationAddressRemoveIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationAddressRemoveIV == null) {
        break missingId;
      }

      id = R.id.meetingEditLocationAddressTV;
      AppCompatTextView meetingEditLocationAddressTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationAddressTV == null) {
        break missingId;
      }

      id = R.id.meetingEditLocationLinkRemoveIV;
      AppCompatImageView meetingEditLocationLinkRemoveIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationLinkRemoveIV == null) {
        break missingId;
      }

      id = R.id.meetingEditLocationLinkTV;
      AppCompatTextView meetingEditLocationLinkTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationLinkTV == null) {
        break missingId;
      }

      id = R.id.meetingEditLocationNotEmptyContainerCL;
      ConstraintLayout meetingEditLocationNotEmptyContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationNotEmptyContainerCL == null) {
        break missingId;
      }

      id = R.id.meetingEditLocationRemoveIV;
      AppCompatImageView meetingEditLocationRemoveIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationRemoveIV == null) {
        break missingId;
      }

      id = R.id.meetingEditLocationSDV;
      SimpleDraweeView meetingEditLocationSDV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationSDV == null) {
        break missingId;
      }

      id = R.id.meetingEditLocationTitleTV;
      AppCompatTextView meetingEditLocationTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditLocationTitleTV == null) {
        break missingId;
      }

      // Lookups search inside rootView. If rootView is not a view group, none are found and the
      // first lookup already exits with the error for R.id._agendaDivider.
      id = R.id.meetingEditMainContainerNSV;
      NestedScrollView meetingEditMainContainerNSV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditMainContainerNSV == null) {
        break missingId;
      }

      id = R.id.meetingEditMembersContainerLL;
      LinearLayout meetingEditMembersContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditMembersContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingEditMembersRV;
      RecyclerView meetingEditMembersRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditMembersRV == null) {
        break missingId;
      }

      id = R.id.meetingEditRecordDateTV;
      AppCompatTextView meetingEditRecordDateTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditRecordDateTV == null) {
        break missingId;
      }

      id = R.id.meetingEditShowChatBgCL;
      ConstraintLayout meetingEditShowChatBgCL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditShowChatBgCL == null) {
        break missingId;
      }

      id = R.id.meetingEditShowChatContainerLL;
      LinearLayout meetingEditShowChatContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditShowChatContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingEditShowChatTV;
      AppCompatTextView meetingEditShowChatTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditShowChatTV == null) {
        break missingId;
      }

      id = R.id.meetingEditStatusBT;
      AppCompatButton meetingEditStatusBT = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditStatusBT == null) {
        break missingId;
      }

      id = R.id.meetingEditTagsNotEmptyContainerLL;
      LinearLayout meetingEditTagsNotEmptyContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditTagsNotEmptyContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingEditTagsRV;
      RecyclerView meetingEditTagsRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditTagsRV == null) {
        break missingId;
      }

      id = R.id.meetingEditTitleET;
      AppCompatEditText meetingEditTitleET = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditTitleET == null) {
        break missingId;
      }

      // This is the last check. Reaching the return below means all 46 lookups returned non-null
      // views.
      id = R.id.meetingEditUnreadBadgeTV;
      AppCompatTextView meetingEditUnreadBadgeTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEditUnreadBadgeTV == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root passed in is not a ConstraintLayout. The
      // argument order must match the constructor's parameter list exactly, position by position.
      return new MeetingEditFragmentBinding((ConstraintLayout) rootView, _agendaDivider,
          _decisionDivider, _locationHeaderLL, meetingEditAddAgendaIV, meetingEditAddAttachIV,
          meetingEditAddDecisionIV, meetingEditAddLocationIV, meetingEditAgendaAndDecisionContainerCL,
          meetingEditAgendasDLV, meetingEditAgendasTitleTV, meetingEditAttachCounterTV,
          meetingEditAttachHeaderLL, meetingEditAttachmentContainerLL,
          meetingEditAttachmentFragmentContainerFL, meetingEditAttachmentsRV, meetingEditDateOV,
          meetingEditDecisionsDLV, meetingEditDecisionsTitleTV, meetingEditDescriptionET,
          meetingEditDurationOV, meetingEditEmptyAttachTV, meetingEditEmptyDateTV,
          meetingEditEmptyDurationTV, meetingEditEmptyLocationTV, meetingEditEmptyMembersTV,
          meetingEditEmptyTagTV, meetingEditLocationAddressRemoveIV, meetingEditLocationAddressTV,
          meetingEditLocationLinkRemoveIV, meetingEditLocationLinkTV,
          meetingEditLocationNotEmptyContainerCL, meetingEditLocationRemoveIV,
          meetingEditLocationSDV, meetingEditLocationTitleTV, meetingEditMainContainerNSV,
          meetingEditMembersContainerLL, meetingEditMembersRV, meetingEditRecordDateTV,
          meetingEditShowChatBgCL, meetingEditShowChatContainerLL, meetingEditShowChatTV,
          meetingEditStatusBT, meetingEditTagsNotEmptyContainerLL, meetingEditTagsRV,
          meetingEditTitleET, meetingEditUnreadBadgeTV);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:id/entry, so the message shows a readable id rather than a number. If the id has no
    // matching resource, this call throws a Resources.NotFoundException before the throw below
    // runs.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException, so callers that catch other exception
    // types will not catch this failure. The message is the fixed prefix followed by the resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
