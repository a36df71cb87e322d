/*
 * Wraps the meeting_filter_item layout, whose LinearLayout root must contain an AppCompatTextView
 * under meetingFilterTV; inflate builds the tree and bind checks and wraps it.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class MeetingFilterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView meetingFilterTV;

  private MeetingFilterItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView meetingFilterTV) {
    this.rootView = rootView;
    this.meetingFilterTV = meetingFilterTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes are not applied; pass the container to
    // the three-argument overload when it is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives root proper LayoutParams, and it returns
    // the layout root rather than parent, which is what bind expects.
    View root = inflater.inflate(R.layout.meeting_filter_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingFilterItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.meetingFilterTV;
      AppCompatTextView meetingFilterTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingFilterTV == null) {
        break missingId;
      }

      // Reached only when meetingFilterTV was found; a root of another type fails this cast with
      // ClassCastException.
      return new MeetingFilterItemBinding((LinearLayout) rootView, meetingFilterTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
