/*
 * Binds the message_reactions_fragment layout: a LinearLayout root holding a toolbar row, a back
 * button image and a RecyclerView for the reaction list. Callers go through inflate or bind. bind
 * resolves the three children in declaration order and either returns a fully populated binding or
 * throws, naming the first absent view.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class MessageReactionsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by id under rootView like the other children, so it is a separate view from the root
   * LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout bottomSheetToolbar;

  @NonNull
  public final AppCompatImageView messageReactionsBackBtn;

  @NonNull
  public final RecyclerView messageReactionsListRV;

  private MessageReactionsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetToolbar,
      @NonNull AppCompatImageView messageReactionsBackBtn,
      @NonNull RecyclerView messageReactionsListRV) {
    this.rootView = rootView;
    this.bottomSheetToolbar = bottomSheetToolbar;
    this.messageReactionsBackBtn = messageReactionsBackBtn;
    this.messageReactionsListRV = messageReactionsListRV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageReactionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent to supply layout parameters and
    // nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageReactionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_reactions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageReactionsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    // id is declared before the labeled block so its last assigned value is still readable after
    // break, where the error message is built.
    missingId: {
      id = R.id.bottomSheetToolbar;
      LinearLayout bottomSheetToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetToolbar == null) {
        break missingId;
      }

      id = R.id.messageReactionsBackBtn;
      AppCompatImageView messageReactionsBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (messageReactionsBackBtn == null) {
        break missingId;
      }

      id = R.id.messageReactionsListRV;
      RecyclerView messageReactionsListRV = ViewBindings.findChildViewById(rootView, id);
      if (messageReactionsListRV == null) {
        break missingId;
      }

      // Only reached when all three lookups returned non-null, which is what lets the
      // constructor's parameters be @NonNull.
      return new MessageReactionsFragmentBinding((LinearLayout) rootView, bottomSheetToolbar,
          messageReactionsBackBtn, messageReactionsListRV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
