/*
 * Binds the views of the meeting_pick_status_fragment layout to typed fields. inflate builds the
 * view tree and passes its root to bind. bind finds a RecyclerView and a title text view below
 * that root and throws if either is absent. Callers keep the returned instance and reach the two
 * views through its final fields, while getRoot gives the LinearLayout root to return or attach.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class MeetingPickStatusFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView meetingStatusRV;

  @NonNull
  public final AppCompatTextView meetingStatusTitleTV;

  private MeetingPickStatusFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView meetingStatusRV, @NonNull AppCompatTextView meetingStatusTitleTV) {
    this.rootView = rootView;
    this.meetingStatusRV = meetingStatusRV;
    this.meetingStatusTitleTV = meetingStatusTitleTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingPickStatusFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingPickStatusFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when attaching is requested, because
    // passing true would make inflate return parent instead of the new view and bind would search
    // the wrong tree. A true attachToParent therefore needs a non-null parent for the addView
    // below.
    View root = inflater.inflate(R.layout.meeting_pick_status_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingPickStatusFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the lookup in progress, so breaking out leaves the first absent id for the
    // message below. For example, if the RecyclerView is found but the title is not, the message
    // names R.id.meetingStatusTitleTV.
    missingId: {
      id = R.id.meetingStatusRV;
      RecyclerView meetingStatusRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingStatusRV == null) {
        break missingId;
      }

      id = R.id.meetingStatusTitleTV;
      AppCompatTextView meetingStatusTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingStatusTitleTV == null) {
        break missingId;
      }

      // This cast requires the root to be a LinearLayout. A root of another class throws
      // ClassCastException here, after both lookups have passed.
      return new MeetingPickStatusFragmentBinding((LinearLayout) rootView, meetingStatusRV,
          meetingStatusTitleTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
