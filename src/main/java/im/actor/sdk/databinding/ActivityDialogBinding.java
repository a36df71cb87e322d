/*
 * Ties the activity_dialog layout, rooted in a RelativeLayout, to typed fields for two frame
 * containers and a toolbar. inflate builds the tree and passes its root to bind, which looks up
 * chatFragment, overlay and toolbar in that order. The binding is built only if all three are
 * found; otherwise bind throws a NullPointerException naming the first missing ID.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import im.actor.sdk.R;

public final class ActivityDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout chatFragment;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout chatFragment, @NonNull FrameLayout overlay,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.chatFragment = chatFragment;
    this.overlay = overlay;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root, and attaching is manual. attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDialogBinding bind(@NonNull View rootView) {
    int id;
    // For example, if chatFragment is found but overlay is not, id becomes R.id.overlay. The
    // toolbar lookup is skipped and execution jumps past the return to the throw below.
    missingId: {
      FrameLayout chatFragment = ViewBindings.findChildViewById(rootView, R.id.chatFragment);
      if (chatFragment == null) {
        id = R.id.chatFragment;
        break missingId;
      }
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, R.id.overlay);
      if (overlay == null) {
        id = R.id.overlay;
        break missingId;
      }
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }
      // The RelativeLayout cast throws ClassCastException if the layout root is another type, even
      // when all three children were found.
      return new ActivityDialogBinding((RelativeLayout) rootView, chatFragment, overlay, toolbar);
    }
    // Resolves the numeric ID to a name such as package:id/overlay for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
