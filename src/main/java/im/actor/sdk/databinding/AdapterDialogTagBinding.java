/*
 * Holds typed references to the views of the tag message layout, using the same inflate-then-bind
 * flow. inflate builds the tree from R.layout.adapter_dialog_tag, and bind resolves nine required
 * children by id before calling the private constructor. Lookup stops at the first absent view and
 * reports its resource name in a NullPointerException. The root itself is cast to BubbleContainer
 * and serves as both getRoot and mainContainer.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogTagBinding implements ViewBinding {
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final FlexboxLayout badgeContainerFBL;

  @NonNull
  public final LinearLayout flBubble;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * Set by bind from the root view rather than found by id, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final BubbleContainer mainContainer;

  @NonNull
  public final TextView newTxt;

  @NonNull
  public final TextView reaction;

  @NonNull
  public final AppCompatImageView stateIcon;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView type;

  private AdapterDialogTagBinding(@NonNull BubbleContainer rootView,
      @NonNull FlexboxLayout badgeContainerFBL, @NonNull LinearLayout flBubble,
      @NonNull AppCompatImageView icon, @NonNull BubbleContainer mainContainer,
      @NonNull TextView newTxt, @NonNull TextView reaction,
      @NonNull AppCompatImageView stateIcon, @NonNull TextView time, @NonNull TextView title,
      @NonNull TextView type) {
    this.rootView = rootView;
    this.badgeContainerFBL = badgeContainerFBL;
    this.flBubble = flBubble;
    this.icon = icon;
    this.mainContainer = mainContainer;
    this.newTxt = newTxt;
    this.reaction = reaction;
    this.stateIcon = stateIcon;
    this.time = time;
    this.title = title;
    this.type = type;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogTagBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no container layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDialogTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is done by addView below, so bind
    // receives the inflated root, not the parent.
    View root = inflater.inflate(R.layout.adapter_dialog_tag, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogTagBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the error path after the block names whichever id was tried
    // last, which is the missing one.
    int id;
    missingId: {
      id = R.id.badgeContainerFBL;
      FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerFBL == null) {
        break missingId;
      }

      id = R.id.fl_bubble;
      LinearLayout flBubble = ViewBindings.findChildViewById(rootView, id);
      if (flBubble == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // A root that is not a BubbleContainer fails here with ClassCastException before the
      // remaining lookups run.
      BubbleContainer mainContainer = (BubbleContainer) rootView;

      id = R.id.new_txt;
      TextView newTxt = ViewBindings.findChildViewById(rootView, id);
      if (newTxt == null) {
        break missingId;
      }

      id = R.id.reaction;
      TextView reaction = ViewBindings.findChildViewById(rootView, id);
      if (reaction == null) {
        break missingId;
      }

      id = R.id.stateIcon;
      AppCompatImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
      if (stateIcon == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded, so every field passed to the constructor is
      // non-null.
      return new AdapterDialogTagBinding((BubbleContainer) rootView, badgeContainerFBL, flBubble,
          icon, mainContainer, newTxt, reaction, stateIcon, time, title, type);
    }
    // Only reached through break missingId. getResourceName turns the failed id into its full name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
