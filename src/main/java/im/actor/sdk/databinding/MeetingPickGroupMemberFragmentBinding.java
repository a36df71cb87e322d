/*
 * Holds typed references to the views of the meeting_pick_group_member_fragment layout. inflate
 * creates the tree and calls bind. bind looks up ten descendant views by id in a fixed order; if
 * all exist, it casts the root to LinearLayout and passes everything to the private constructor.
 * The first id not found is turned into its resource name and thrown as a NullPointerException, so
 * no partly filled instance is ever returned. Fields are final and set only in the constructor.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class MeetingPickGroupMemberFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView bottomSheetHandle;

  /**
   * Here bottomSheetToolbar is typed as LinearLayout, so a view of another layout class under this
   * id in this layout would fail the typed assignment in bind with ClassCastException.
   */
  @NonNull
  public final LinearLayout bottomSheetToolbar;

  @NonNull
  public final AppCompatImageView cancelBtn;

  @NonNull
  public final AppCompatImageView meetingPickMemberAddGuestUserIV;

  @NonNull
  public final AppCompatEditText meetingPickMemberGuestUserNameET;

  @NonNull
  public final RecyclerView memberList;

  @NonNull
  public final AppCompatImageView nextBtn;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * Typed as the framework CheckBox, so an AppCompat or Material checkbox subclass in the layout
   * also satisfies it.
   */
  @NonNull
  public final CheckBox selectAll;

  @NonNull
  public final AppCompatTextView selectedCounter;

  /**
   * Parameters follow the field order, and bind must pass them in that order: several share a type
   * (four AppCompatImageView arguments), so a swap would compile without error and bind the wrong
   * views.
   */
  private MeetingPickGroupMemberFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bottomSheetHandle, @NonNull LinearLayout bottomSheetToolbar,
      @NonNull AppCompatImageView cancelBtn, @NonNull AppCompatImageView meetingPickMemberAddGuestUserIV,
      @NonNull AppCompatEditText meetingPickMemberGuestUserNameET, @NonNull RecyclerView memberList,
      @NonNull AppCompatImageView nextBtn, @NonNull ProgressBar progressbar,
      @NonNull CheckBox selectAll, @NonNull AppCompatTextView selectedCounter) {
    this.rootView = rootView;
    this.bottomSheetHandle = bottomSheetHandle;
    this.bottomSheetToolbar = bottomSheetToolbar;
    this.cancelBtn = cancelBtn;
    this.meetingPickMemberAddGuestUserIV = meetingPickMemberAddGuestUserIV;
    this.meetingPickMemberGuestUserNameET = meetingPickMemberGuestUserNameET;
    this.memberList = memberList;
    this.nextBtn = nextBtn;
    this.progressbar = progressbar;
    this.selectAll = selectAll;
    this.selectedCounter = selectedCounter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingPickGroupMemberFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_* attributes are ignored; pass the container through the
    // other overload to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingPickGroupMemberFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only LayoutParams here, so root stays the LinearLayout that bind casts.
    View root = inflater.inflate(R.layout.meeting_pick_group_member_fragment, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingPickGroupMemberFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // The ten lookups run top to bottom: a layout missing both cancelBtn and nextBtn reports
      // only cancelBtn.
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

      id = R.id.cancelBtn;
      AppCompatImageView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.meetingPickMemberAddGuestUserIV;
      AppCompatImageView meetingPickMemberAddGuestUserIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingPickMemberAddGuestUserIV == null) {
        break missingId;
      }

      id = R.id.meetingPickMemberGuestUserNameET;
      AppCompatEditText meetingPickMemberGuestUserNameET = ViewBindings.findChildViewById(rootView, id);
      if (meetingPickMemberGuestUserNameET == null) {
        break missingId;
      }

      id = R.id.memberList;
      RecyclerView memberList = ViewBindings.findChildViewById(rootView, id);
      if (memberList == null) {
        break missingId;
      }

      id = R.id.nextBtn;
      AppCompatImageView nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.selectAll;
      CheckBox selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.selectedCounter;
      AppCompatTextView selectedCounter = ViewBindings.findChildViewById(rootView, id);
      if (selectedCounter == null) {
        break missingId;
      }

      // Reached only after every lookup returned a view, though the LinearLayout cast can still
      // throw ClassCastException for a root of another type.
      return new MeetingPickGroupMemberFragmentBinding((LinearLayout) rootView, bottomSheetHandle,
          bottomSheetToolbar, cancelBtn, meetingPickMemberAddGuestUserIV,
          meetingPickMemberGuestUserNameET, memberList, nextBtn, progressbar, selectAll,
          selectedCounter);
    }
    // id names the lookup that broke out of the block, and getResourceName formats it as
    // "package:id/entry" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
