/*
 * Binds the adapter_dialog_unread layout, which needs only two children, fl_bubble and unreadTV,
 * under a BubbleContainer root. inflate produces the tree and delegates to bind, which either
 * returns a complete binding or throws a NullPointerException naming the missing ID.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogUnreadBinding implements ViewBinding {
  @NonNull
  private final BubbleContainer rootView;

  /**
   * Must be a ConstraintLayout; the cast implied by the generic lookup in bind enforces this.
   */
  @NonNull
  public final ConstraintLayout flBubble;

  @NonNull
  public final BubbleContainer mainContainer;

  /**
   * Must be an AppCompatTextView or a subclass; a plain TextView with this ID would throw
   * ClassCastException in bind.
   */
  @NonNull
  public final AppCompatTextView unreadTV;

  private AdapterDialogUnreadBinding(@NonNull BubbleContainer rootView,
      @NonNull ConstraintLayout flBubble, @NonNull BubbleContainer mainContainer,
      @NonNull AppCompatTextView unreadTV) {
    this.rootView = rootView;
    this.flBubble = flBubble;
    this.mainContainer = mainContainer;
    this.unreadTV = unreadTV;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogUnreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDialogUnreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches afterwards, so bind always receives the inflated root
    // itself, whether or not a parent is given.
    View root = inflater.inflate(R.layout.adapter_dialog_unread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogUnreadBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups guard this block. If fl_bubble is missing, id still holds it when the break
    // reaches the throw.
    missingId: {
      id = R.id.fl_bubble;
      ConstraintLayout flBubble = ViewBindings.findChildViewById(rootView, id);
      if (flBubble == null) {
        break missingId;
      }

      // The cast runs between the two lookups, so a wrong root type fails before unreadTV is
      // checked.
      BubbleContainer mainContainer = (BubbleContainer) rootView;

      id = R.id.unreadTV;
      AppCompatTextView unreadTV = ViewBindings.findChildViewById(rootView, id);
      if (unreadTV == null) {
        break missingId;
      }

      return new AdapterDialogUnreadBinding((BubbleContainer) rootView, flBubble, mainContainer,
          unreadTV);
    }
    // getResourceName converts the ID left in id into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
