/*
 * Binds the meeting_read_only_fragment layout to one final field per identified view. inflate
 * builds the tree and hands its root to bind, which looks up each view below that root by id in a
 * fixed order and constructs the binding only when every lookup succeeds. The first absent id ends
 * the search and is reported by name in a NullPointerException. A view found under an id but of
 * the wrong class fails earlier, with a ClassCastException at its assignment. Callers hold the
 * instance, read views through its fields and get the ConstraintLayout root from getRoot.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;
import com.woxthebox.draglistview.DragListView;

import im.actor.sdk.R;
import im.actor.sdk.util.view.OvalValueView;
import im.actor.sdk.view.DividerView;

public final class MeetingReadOnlyFragmentBinding implements ViewBinding {
  /**
   * This is the inflated root itself. bind searches only beneath it, so it is never one of the
   * looked-up views and is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is a plain View bound from R.id._agendaDivider. The capitalised field name does not
   * match the underscored id, so search for the id, not the field name, when tracing it to the
   * layout.
   */
  @NonNull
  public final View AgendaDivider;

  /**
   * Like AgendaDivider, this is typed as a plain View and bound from an underscored id,
   * R.id._decisionDivider. Only View methods are available on it without a cast.
   */
  @NonNull
  public final View DecisionDivider;

  /**
   * DividerView comes from im.actor.sdk.view. dividerDate through dividerTag all share that type,
   * so a layout view of another class under any of their ids throws ClassCastException in bind.
   */
  @NonNull
  public final DividerView dividerDate;

  @NonNull
  public final DividerView dividerDescription;

  @NonNull
  public final DividerView dividerDuration;

  @NonNull
  public final DividerView dividerLocation;

  @NonNull
  public final DividerView dividerMember;

  @NonNull
  public final DividerView dividerTag;

  /**
   * This is a FlexboxLayout from the flexbox library. meetingReadOnlyDurationContainerFL has the
   * same class under its own id.
   */
  @NonNull
  public final FlexboxLayout flexDate;

  @NonNull
  public final AppCompatTextView meetingMoreDetail;

  /**
   * This is a nested ConstraintLayout, distinct from rootView. It is reached only through this
   * field, since getRoot returns the outer one.
   */
  @NonNull
  public final ConstraintLayout meetingReadOnlyAgendaAndDecisionContainerCL;

  /**
   * DragListView comes from the woxthebox draglistview library, and meetingReadOnlyDecisionsDLV
   * has the same type. The binding only stores the reference, so adapters and listeners are set by
   * callers.
   */
  @NonNull
  public final DragListView meetingReadOnlyAgendasDLV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyAgendasTitleTV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyAttachCounterTV;

  @NonNull
  public final LinearLayout meetingReadOnlyAttachmentContainerLL;

  @NonNull
  public final RecyclerView meetingReadOnlyAttachmentsRV;

  /**
   * OvalValueView comes from im.actor.sdk.util.view and is shared with meetingReadOnlyDurationOV.
   * bind checks only that the view exists and has this class.
   */
  @NonNull
  public final OvalValueView meetingReadOnlyDateOV;

  @NonNull
  public final DragListView meetingReadOnlyDecisionsDLV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyDecisionsTitleTV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyDescriptionTV;

  @NonNull
  public final FlexboxLayout meetingReadOnlyDurationContainerFL;

  @NonNull
  public final OvalValueView meetingReadOnlyDurationOV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyLocationAddressTV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyLocationLinkTV;

  @NonNull
  public final ConstraintLayout meetingReadOnlyLocationNotEmptyContainerCL;

  /**
   * SimpleDraweeView comes from the Fresco drawee package. It is the only view in this binding
   * that comes from that library.
   */
  @NonNull
  public final SimpleDraweeView meetingReadOnlyLocationSDV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyLocationTitleTV;

  @NonNull
  public final LinearLayout meetingReadOnlyMembersContainerLL;

  @NonNull
  public final RecyclerView meetingReadOnlyMembersRV;

  /**
   * This field is separate from meetingRecordDateTV further down. The two have near-identical
   * names but distinct ids, and both must exist for bind to succeed.
   */
  @NonNull
  public final AppCompatTextView meetingReadOnlyRecordDateTV;

  @NonNull
  public final ConstraintLayout meetingReadOnlyShowChatBgCL;

  @NonNull
  public final LinearLayout meetingReadOnlyShowChatContainerLL;

  @NonNull
  public final AppCompatTextView meetingReadOnlyShowChatTV;

  /**
   * This is the only field typed as AppCompatButton. Any other view class under
   * R.id.meetingReadOnlyStatusBT throws ClassCastException during bind.
   */
  @NonNull
  public final AppCompatButton meetingReadOnlyStatusBT;

  @NonNull
  public final LinearLayout meetingReadOnlyTagsNotEmptyContainerLL;

  @NonNull
  public final RecyclerView meetingReadOnlyTagsRV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyTitleTV;

  @NonNull
  public final AppCompatTextView meetingReadOnlyUnreadBadgeTV;

  /**
   * This field is bound from R.id.meetingRecordDateTV, not from the meetingReadOnly-prefixed id
   * used by meetingReadOnlyRecordDateTV.
   */
  @NonNull
  public final AppCompatTextView meetingRecordDateTV;

  /**
   * parentMoreDetail is looked up last, so it is reported as absent only when every other id in
   * bind has already resolved.
   */
  @NonNull
  public final LinearLayout parentMoreDetail;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null. It stores references and configures no view.
   */
  private MeetingReadOnlyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View AgendaDivider, @NonNull View DecisionDivider,
      @NonNull DividerView dividerDate, @NonNull DividerView dividerDescription,
      @NonNull DividerView dividerDuration, @NonNull DividerView dividerLocation,
      @NonNull DividerView dividerMember, @NonNull DividerView dividerTag,
      @NonNull FlexboxLayout flexDate, @NonNull AppCompatTextView meetingMoreDetail,
      @NonNull ConstraintLayout meetingReadOnlyAgendaAndDecisionContainerCL,
      @NonNull DragListView meetingReadOnlyAgendasDLV,
      @NonNull AppCompatTextView meetingReadOnlyAgendasTitleTV,
      @NonNull AppCompatTextView meetingReadOnlyAttachCounterTV,
      @NonNull LinearLayout meetingReadOnlyAttachmentContainerLL,
      @NonNull RecyclerView meetingReadOnlyAttachmentsRV,
      @NonNull OvalValueView meetingReadOnlyDateOV,
      @NonNull DragListView meetingReadOnlyDecisionsDLV,
      @NonNull AppCompatTextView meetingReadOnlyDecisionsTitleTV,
      @NonNull AppCompatTextView meetingReadOnlyDescriptionTV,
      @NonNull FlexboxLayout meetingReadOnlyDurationContainerFL,
      @NonNull OvalValueView meetingReadOnlyDurationOV,
      @NonNull AppCompatTextView meetingReadOnlyLocationAddressTV,
      @NonNull AppCompatTextView meetingReadOnlyLocationLinkTV,
      @NonNull ConstraintLayout meetingReadOnlyLocationNotEmptyContainerCL,
      @NonNull SimpleDraweeView meetingReadOnlyLocationSDV,
      @NonNull AppCompatTextView meetingReadOnlyLocationTitleTV,
      @NonNull LinearLayout meetingReadOnlyMembersContainerLL,
      @NonNull RecyclerView meetingReadOnlyMembersRV,
      @NonNull AppCompatTextView meetingReadOnlyRecordDateTV,
      @NonNull ConstraintLayout meetingReadOnlyShowChatBgCL,
      @NonNull LinearLayout meetingReadOnlyShowChatContainerLL,
      @NonNull AppCompatTextView meetingReadOnlyShowChatTV,
      @NonNull AppCompatButton meetingReadOnlyStatusBT,
      @NonNull LinearLayout meetingReadOnlyTagsNotEmptyContainerLL,
      @NonNull RecyclerView meetingReadOnlyTagsRV, @NonNull AppCompatTextView meetingReadOnlyTitleTV,
      @NonNull AppCompatTextView meetingReadOnlyUnreadBadgeTV,
      @NonNull AppCompatTextView meetingRecordDateTV, @NonNull LinearLayout parentMoreDetail) {
    this.rootView = rootView;
    this.AgendaDivider = AgendaDivider;
    this.DecisionDivider = DecisionDivider;
    this.dividerDate = dividerDate;
    this.dividerDescription = dividerDescription;
    this.dividerDuration = dividerDuration;
    this.dividerLocation = dividerLocation;
    this.dividerMember = dividerMember;
    this.dividerTag = dividerTag;
    this.flexDate = flexDate;
    this.meetingMoreDetail = meetingMoreDetail;
    this.meetingReadOnlyAgendaAndDecisionContainerCL = meetingReadOnlyAgendaAndDecisionContainerCL;
    this.meetingReadOnlyAgendasDLV = meetingReadOnlyAgendasDLV;
    this.meetingReadOnlyAgendasTitleTV = meetingReadOnlyAgendasTitleTV;
    this.meetingReadOnlyAttachCounterTV = meetingReadOnlyAttachCounterTV;
    this.meetingReadOnlyAttachmentContainerLL = meetingReadOnlyAttachmentContainerLL;
    this.meetingReadOnlyAttachmentsRV = meetingReadOnlyAttachmentsRV;
    this.meetingReadOnlyDateOV = meetingReadOnlyDateOV;
    this.meetingReadOnlyDecisionsDLV = meetingReadOnlyDecisionsDLV;
    this.meetingReadOnlyDecisionsTitleTV = meetingReadOnlyDecisionsTitleTV;
    this.meetingReadOnlyDescriptionTV = meetingReadOnlyDescriptionTV;
    this.meetingReadOnlyDurationContainerFL = meetingReadOnlyDurationContainerFL;
    this.meetingReadOnlyDurationOV = meetingReadOnlyDurationOV;
    this.meetingReadOnlyLocationAddressTV = meetingReadOnlyLocationAddressTV;
    this.meetingReadOnlyLocationLinkTV = meetingReadOnlyLocationLinkTV;
    this.meetingReadOnlyLocationNotEmptyContainerCL = meetingReadOnlyLocationNotEmptyContainerCL;
    this.meetingReadOnlyLocationSDV = meetingReadOnlyLocationSDV;
    this.meetingReadOnlyLocationTitleTV = meetingReadOnlyLocationTitleTV;
    this.meetingReadOnlyMembersContainerLL = meetingReadOnlyMembersContainerLL;
    this.meetingReadOnlyMembersRV = meetingReadOnlyMembersRV;
    this.meetingReadOnlyRecordDateTV = meetingReadOnlyRecordDateTV;
    this.meetingReadOnlyShowChatBgCL = meetingReadOnlyShowChatBgCL;
    this.meetingReadOnlyShowChatContainerLL = meetingReadOnlyShowChatContainerLL;
    this.meetingReadOnlyShowChatTV = meetingReadOnlyShowChatTV;
    this.meetingReadOnlyStatusBT = meetingReadOnlyStatusBT;
    this.meetingReadOnlyTagsNotEmptyContainerLL = meetingReadOnlyTagsNotEmptyContainerLL;
    this.meetingReadOnlyTagsRV = meetingReadOnlyTagsRV;
    this.meetingReadOnlyTitleTV = meetingReadOnlyTitleTV;
    this.meetingReadOnlyUnreadBadgeTV = meetingReadOnlyUnreadBadgeTV;
    this.meetingRecordDateTV = meetingRecordDateTV;
    this.parentMoreDetail = parentMoreDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // getRoot returns the view passed to bind, typed as ConstraintLayout rather than View, so
    // callers need no cast to use it.
    return rootView;
  }

  @NonNull
  public static MeetingReadOnlyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates with no parent, so the root's layout_ attributes are not turned into
    // LayoutParams until the view is added to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingReadOnlyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in both cases. With true, inflate would return parent rather than the
    // new view, and bind would then search parent's whole tree.
    View root = inflater.inflate(R.layout.meeting_read_only_fragment, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attachToParent true with a null parent is not
      // supported.
      parent.addView(root);
    }
    // bind runs after any addView. A layout lacking a required id therefore throws with the root
    // already attached to parent.
    return bind(root);
  }

  @NonNull
  public static MeetingReadOnlyFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping every later lookup and the
    // return. Because id is assigned before each lookup, it holds the one that failed. For
    // example, if _agendaDivider and _decisionDivider resolve but dividerDate does not, id equals
    // R.id.dividerDate at the break and no later view is searched for.
    missingId: {
      // This is the first lookup. If rootView is not a ViewGroup, findChildViewById returns null
      // for every id, so the error always names R.id._agendaDivider in that case.
      id = R.id._agendaDivider;
      // findChildViewById searches the children of rootView and their subtrees, never rootView
      // itself. If two descendants share an id, the first match in child order is returned.
      View AgendaDivider = ViewBindings.findChildViewById(rootView, id);
      if (AgendaDivider == null) {
        break missingId;
      }

      // The checks run one after another, so fixing one absent id in the layout can expose the
      // next absent one on the following run.
      id = R.id._decisionDivider;
      View DecisionDivider = ViewBindings.findChildViewById(rootView, id);
      if (DecisionDivider == null) {
        break missingId;
      }

      id = R.id.dividerDate;
      DividerView dividerDate = ViewBindings.findChildViewById(rootView, id);
      if (dividerDate == null) {
        break missingId;
      }

      id = R.id.dividerDescription;
      DividerView dividerDescription = ViewBindings.findChildViewById(rootView, id);
      if (dividerDescription == null) {
        break missingId;
      }

      id = R.id.dividerDuration;
      DividerView dividerDuration = ViewBindings.findChildViewById(rootView, id);
      if (dividerDuration == null) {
        break missingId;
      }

      id = R.id.dividerLocation;
      DividerView dividerLocation = ViewBindings.findChildViewById(rootView, id);
      if (dividerLocation == null) {
        break missingId;
      }

      id = R.id.dividerMember;
      DividerView dividerMember = ViewBindings.findChildViewById(rootView, id);
      if (dividerMember == null) {
        break missingId;
      }

      id = R.id.dividerTag;
      DividerView dividerTag = ViewBindings.findChildViewById(rootView, id);
      if (dividerTag == null) {
        break missingId;
      }

      id = R.id.flexDate;
      FlexboxLayout flexDate = ViewBindings.findChildViewById(rootView, id);
      if (flexDate == null) {
        break missingId;
      }

      id = R.id.meetingMoreDetail;
      AppCompatTextView meetingMoreDetail = ViewBindings.findChildViewById(rootView, id);
      if (meetingMoreDetail == null) {
        break missingId;
      }

      // The inferred generic type puts a cast to ConstraintLayout at this assignment. A view of
      // another class under this id fails here with ClassCastException, not with the
      // NullPointerException below.
      id = R.id.meetingReadOnlyAgendaAndDecisionContainerCL;
      ConstraintLayout meetingReadOnlyAgendaAndDecisionContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyAgendaAndDecisionContainerCL == null) {
        break missingId;
      }

      // meetingReadOnlyAgendasDLV and meetingReadOnlyDecisionsDLV are found separately by their
      // own ids. Both must be present even when one list has nothing to show.
      id = R.id.meetingReadOnlyAgendasDLV;
      DragListView meetingReadOnlyAgendasDLV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyAgendasDLV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyAgendasTitleTV;
      AppCompatTextView meetingReadOnlyAgendasTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyAgendasTitleTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyAttachCounterTV;
      AppCompatTextView meetingReadOnlyAttachCounterTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyAttachCounterTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyAttachmentContainerLL;
      LinearLayout meetingReadOnlyAttachmentContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyAttachmentContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyAttachmentsRV;
      RecyclerView meetingReadOnlyAttachmentsRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyAttachmentsRV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyDateOV;
      OvalValueView meetingReadOnlyDateOV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyDateOV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyDecisionsDLV;
      DragListView meetingReadOnlyDecisionsDLV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyDecisionsDLV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyDecisionsTitleTV;
      AppCompatTextView meetingReadOnlyDecisionsTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyDecisionsTitleTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyDescriptionTV;
      AppCompatTextView meetingReadOnlyDescriptionTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyDescriptionTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyDurationContainerFL;
      FlexboxLayout meetingReadOnlyDurationContainerFL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyDurationContainerFL == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyDurationOV;
      OvalValueView meetingReadOnlyDurationOV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyDurationOV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyLocationAddressTV;
      AppCompatTextView meetingReadOnlyLocationAddressTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyLocationAddressTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyLocationLinkTV;
      AppCompatTextView meetingReadOnlyLocationLinkTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyLocationLinkTV == null) {
        break missingId;
      }

      // Each lookup walks the subtree again from rootView's children, so bind's cost grows with
      // the number of ids times the size of the tree. This happens once per bind call.
      id = R.id.meetingReadOnlyLocationNotEmptyContainerCL;
      ConstraintLayout meetingReadOnlyLocationNotEmptyContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyLocationNotEmptyContainerCL == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyLocationSDV;
      SimpleDraweeView meetingReadOnlyLocationSDV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyLocationSDV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyLocationTitleTV;
      AppCompatTextView meetingReadOnlyLocationTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyLocationTitleTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyMembersContainerLL;
      LinearLayout meetingReadOnlyMembersContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyMembersContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyMembersRV;
      RecyclerView meetingReadOnlyMembersRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyMembersRV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyRecordDateTV;
      AppCompatTextView meetingReadOnlyRecordDateTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyRecordDateTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyShowChatBgCL;
      ConstraintLayout meetingReadOnlyShowChatBgCL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyShowChatBgCL == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyShowChatContainerLL;
      LinearLayout meetingReadOnlyShowChatContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyShowChatContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyShowChatTV;
      AppCompatTextView meetingReadOnlyShowChatTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyShowChatTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyStatusBT;
      AppCompatButton meetingReadOnlyStatusBT = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyStatusBT == null) {
        break missingId;
      }

      // The tags container and its RecyclerView are both required, so a layout variant that drops
      // the container fails here before the list is reached.
      id = R.id.meetingReadOnlyTagsNotEmptyContainerLL;
      LinearLayout meetingReadOnlyTagsNotEmptyContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyTagsNotEmptyContainerLL == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyTagsRV;
      RecyclerView meetingReadOnlyTagsRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyTagsRV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyTitleTV;
      AppCompatTextView meetingReadOnlyTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyTitleTV == null) {
        break missingId;
      }

      id = R.id.meetingReadOnlyUnreadBadgeTV;
      AppCompatTextView meetingReadOnlyUnreadBadgeTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingReadOnlyUnreadBadgeTV == null) {
        break missingId;
      }

      id = R.id.meetingRecordDateTV;
      AppCompatTextView meetingRecordDateTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingRecordDateTV == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return below means every id above resolved to a view
      // of its field's class.
      id = R.id.parentMoreDetail;
      LinearLayout parentMoreDetail = ViewBindings.findChildViewById(rootView, id);
      if (parentMoreDetail == null) {
        break missingId;
      }

      // This cast requires the root to be a ConstraintLayout. A root of another class throws
      // ClassCastException here, after all lookups have passed.
      return new MeetingReadOnlyFragmentBinding((ConstraintLayout) rootView, AgendaDivider,
          DecisionDivider, dividerDate, dividerDescription, dividerDuration, dividerLocation,
          dividerMember, dividerTag, flexDate, meetingMoreDetail,
          meetingReadOnlyAgendaAndDecisionContainerCL, meetingReadOnlyAgendasDLV,
          meetingReadOnlyAgendasTitleTV, meetingReadOnlyAttachCounterTV,
          meetingReadOnlyAttachmentContainerLL, meetingReadOnlyAttachmentsRV,
          meetingReadOnlyDateOV, meetingReadOnlyDecisionsDLV, meetingReadOnlyDecisionsTitleTV,
          meetingReadOnlyDescriptionTV, meetingReadOnlyDurationContainerFL,
          meetingReadOnlyDurationOV, meetingReadOnlyLocationAddressTV,
          meetingReadOnlyLocationLinkTV, meetingReadOnlyLocationNotEmptyContainerCL,
          meetingReadOnlyLocationSDV, meetingReadOnlyLocationTitleTV,
          meetingReadOnlyMembersContainerLL, meetingReadOnlyMembersRV,
          meetingReadOnlyRecordDateTV, meetingReadOnlyShowChatBgCL,
          meetingReadOnlyShowChatContainerLL, meetingReadOnlyShowChatTV, meetingReadOnlyStatusBT,
          meetingReadOnlyTagsNotEmptyContainerLL, meetingReadOnlyTagsRV, meetingReadOnlyTitleTV,
          meetingReadOnlyUnreadBadgeTV, meetingRecordDateTV, parentMoreDetail);
    }
    // getResourceName turns the int id into package:type/entry form. For example, if the tags list
    // is the first absent view, the message ends with :id/meetingReadOnlyTagsRV. An id unknown to
    // these resources raises Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout mismatch surfaces as NullPointerException, so callers that want to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
