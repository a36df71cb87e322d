/*
 * Holds typed references to the six child views of the adapter_dialog_service layout, whose root
 * is a BubbleContainer. The inflate overloads inflate the layout and pass its root to bind. bind
 * resolves each child by id in a fixed order and builds the binding through the private
 * constructor, or throws an exception naming the first absent id.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogServiceBinding implements ViewBinding {
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final LinearLayout activities;

  /**
   * Unlike in AdapterDialogServiceActivityBinding, activityLyt here is a child found by the id
   * activity_lyt, not the root view.
   */
  @NonNull
  public final LinearLayout activityLyt;

  @NonNull
  public final FlexboxLayout badgeContainerFBL;

  @NonNull
  public final LinearLayout defaultLyt;

  @NonNull
  public final TextView serviceMessage;

  @NonNull
  public final TextView time;

  private AdapterDialogServiceBinding(@NonNull BubbleContainer rootView,
      @NonNull LinearLayout activities, @NonNull LinearLayout activityLyt,
      @NonNull FlexboxLayout badgeContainerFBL, @NonNull LinearLayout defaultLyt,
      @NonNull TextView serviceMessage, @NonNull TextView time) {
    this.rootView = rootView;
    this.activities = activities;
    this.activityLyt = activityLyt;
    this.badgeContainerFBL = badgeContainerFBL;
    this.defaultLyt = defaultLyt;
    this.serviceMessage = serviceMessage;
    this.time = time;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDialogServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout's root; with true it would
    // return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.adapter_dialog_service, parent, false);
    // A null parent combined with attachToParent true makes this addView call throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogServiceBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // id tracks the lookup in progress. For example, if activities is found but activity_lyt is
      // not, the block exits with id equal to R.id.activity_lyt.
      id = R.id.activities;
      LinearLayout activities = ViewBindings.findChildViewById(rootView, id);
      if (activities == null) {
        break missingId;
      }

      id = R.id.activity_lyt;
      LinearLayout activityLyt = ViewBindings.findChildViewById(rootView, id);
      if (activityLyt == null) {
        break missingId;
      }

      id = R.id.badgeContainerFBL;
      FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerFBL == null) {
        break missingId;
      }

      id = R.id.default_lyt;
      LinearLayout defaultLyt = ViewBindings.findChildViewById(rootView, id);
      if (defaultLyt == null) {
        break missingId;
      }

      id = R.id.serviceMessage;
      TextView serviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (serviceMessage == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast to BubbleContainer only here, after all six lookups succeed. A root of
      // another type that has every child therefore fails with ClassCastException rather than the
      // missing-view error.
      return new AdapterDialogServiceBinding((BubbleContainer) rootView, activities, activityLyt,
          badgeContainerFBL, defaultLyt, serviceMessage, time);
    }
    // Converts the integer id to its package:id/entry resource name so that the thrown message
    // shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
