/*
 * Wraps one row of the message_reactions_adapter_item layout, holding an AvatarView and two text
 * views under a LinearLayout root. inflate creates the row and passes it to bind, which resolves
 * the three children one after another and constructs the binding only when all are present.
 * getRoot then returns the LinearLayout to place in a list or container.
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
import im.actor.sdk.view.avatar.AvatarView;

public final class MessageReactionsAdapterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView messageReactionsListItemAvatarAV;

  @NonNull
  public final AppCompatTextView messageReactionsListItemNameTV;

  @NonNull
  public final AppCompatTextView messageReactionsListItemTV;

  private MessageReactionsAdapterItemBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView messageReactionsListItemAvatarAV,
      @NonNull AppCompatTextView messageReactionsListItemNameTV,
      @NonNull AppCompatTextView messageReactionsListItemTV) {
    this.rootView = rootView;
    this.messageReactionsListItemAvatarAV = messageReactionsListItemAvatarAV;
    this.messageReactionsListItemNameTV = messageReactionsListItemNameTV;
    this.messageReactionsListItemTV = messageReactionsListItemTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageReactionsAdapterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout attributes on the root in XML have no container to resolve against,
    // so callers that hold a parent should use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageReactionsAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_reactions_adapter_item, parent, false);
    // Attaching only after inflation keeps the inflated value the row itself rather than the
    // parent, which is the view bind must start from.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageReactionsAdapterItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    // Lookups run avatar, name, then reaction text; the first one that fails decides the reported
    // id, and later ones are not attempted.
    missingId: {
      id = R.id.messageReactionsListItemAvatarAV;
      AvatarView messageReactionsListItemAvatarAV = ViewBindings.findChildViewById(rootView, id);
      if (messageReactionsListItemAvatarAV == null) {
        break missingId;
      }

      id = R.id.messageReactionsListItemNameTV;
      AppCompatTextView messageReactionsListItemNameTV = ViewBindings.findChildViewById(rootView, id);
      if (messageReactionsListItemNameTV == null) {
        break missingId;
      }

      id = R.id.messageReactionsListItemTV;
      AppCompatTextView messageReactionsListItemTV = ViewBindings.findChildViewById(rootView, id);
      if (messageReactionsListItemTV == null) {
        break missingId;
      }

      // Casting to LinearLayout ties this binding to a layout whose root is a LinearLayout; a
      // different root throws ClassCastException before any binding is returned.
      return new MessageReactionsAdapterItemBinding((LinearLayout) rootView,
          messageReactionsListItemAvatarAV, messageReactionsListItemNameTV, messageReactionsListItemTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
