/*
 * Binds the messages_loadstate_item layout: a LinearLayout root holding a single ProgressBar,
 * exposed as loadStateProgressPB. inflate creates the view and calls bind, which throws when the
 * ProgressBar is absent and otherwise returns the binding.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class MessagesLoadstateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar loadStateProgressPB;

  private MessagesLoadstateItemBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar loadStateProgressPB) {
    this.rootView = rootView;
    this.loadStateProgressPB = loadStateProgressPB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessagesLoadstateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessagesLoadstateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument only informs layout parameters here; attaching happens in the next step
    // and only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.messages_loadstate_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessagesLoadstateItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.loadStateProgressPB;
      ProgressBar loadStateProgressPB = ViewBindings.findChildViewById(rootView, id);
      if (loadStateProgressPB == null) {
        break missingId;
      }

      // Reached only when the single lookup succeeded; a root that is not a LinearLayout fails the
      // cast with ClassCastException.
      return new MessagesLoadstateItemBinding((LinearLayout) rootView, loadStateProgressPB);
    }
    // Only reachable through the break, so id here is always R.id.loadStateProgressPB.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
