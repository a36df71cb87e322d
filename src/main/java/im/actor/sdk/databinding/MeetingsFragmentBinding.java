/*
 * Gives typed access to the meetings_fragment layout: an add button, empty-state views and two
 * RecyclerViews. The static inflate overloads create the view tree and pass it to bind, which
 * finds all five children in a fixed order before the private constructor stores them with the
 * root ConstraintLayout. A binding object only exists once every view was found, so its public
 * fields never hold null.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import im.actor.sdk.R;

public final class MeetingsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton meetingAdd;

  @NonNull
  public final AppCompatImageView meetingEmptyImageIV;

  @NonNull
  public final AppCompatTextView meetingEmptyTV;

  @NonNull
  public final RecyclerView meetingFiltersRV;

  @NonNull
  public final RecyclerView meetingItems;

  private MeetingsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton meetingAdd,
      @NonNull AppCompatImageView meetingEmptyImageIV, @NonNull AppCompatTextView meetingEmptyTV,
      @NonNull RecyclerView meetingFiltersRV, @NonNull RecyclerView meetingItems) {
    this.rootView = rootView;
    this.meetingAdd = meetingAdd;
    this.meetingEmptyImageIV = meetingEmptyImageIV;
    this.meetingEmptyTV = meetingEmptyTV;
    this.meetingFiltersRV = meetingFiltersRV;
    this.meetingItems = meetingItems;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout parameters from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the root's XML layout attributes resolve
    // against the parent without adding the view to it.
    View root = inflater.inflate(R.layout.meetings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    // Worked case: if meetingAdd and meetingEmptyImageIV are found but meetingEmptyTV is not, id
    // was last set to R.id.meetingEmptyTV, the break skips the two RecyclerView lookups, and that
    // id is the one named in the exception.
    missingId: {
      id = R.id.meetingAdd;
      ExtendedFloatingActionButton meetingAdd = ViewBindings.findChildViewById(rootView, id);
      if (meetingAdd == null) {
        break missingId;
      }

      id = R.id.meetingEmptyImageIV;
      AppCompatImageView meetingEmptyImageIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEmptyImageIV == null) {
        break missingId;
      }

      id = R.id.meetingEmptyTV;
      AppCompatTextView meetingEmptyTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingEmptyTV == null) {
        break missingId;
      }

      id = R.id.meetingFiltersRV;
      RecyclerView meetingFiltersRV = ViewBindings.findChildViewById(rootView, id);
      if (meetingFiltersRV == null) {
        break missingId;
      }

      id = R.id.meetingItems;
      RecyclerView meetingItems = ViewBindings.findChildViewById(rootView, id);
      if (meetingItems == null) {
        break missingId;
      }

      return new MeetingsFragmentBinding((ConstraintLayout) rootView, meetingAdd,
          meetingEmptyImageIV, meetingEmptyTV, meetingFiltersRV, meetingItems);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the missing view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
