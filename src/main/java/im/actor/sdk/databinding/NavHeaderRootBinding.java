/*
 * Binds the nav_header_root layout: a LinearLayout root under which bind finds an avatar, a
 * ConstraintLayout and two text views. inflate builds the tree and bind resolves the four
 * children. The private constructor then keeps them alongside the root. No instance is created
 * unless all four are present.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.view.avatar.AvatarView;

public final class NavHeaderRootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final ConstraintLayout headerProfile;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView phone;

  /**
   * Private so bind is the only path to an instance, which is what keeps every public field
   * non-null.
   */
  private NavHeaderRootBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatar,
      @NonNull ConstraintLayout headerProfile, @NonNull TextView name, @NonNull TextView phone) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.headerProfile = headerProfile;
    this.name = name;
    this.phone = phone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderRootBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is detached and
    // carries no container-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_header_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderRootBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    // Worked case: a layout missing only phone passes the avatar, headerProfile and name checks,
    // leaves id at R.id.phone, and the exception names phone.
    missingId: {
      id = R.id.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.headerProfile;
      ConstraintLayout headerProfile = ViewBindings.findChildViewById(rootView, id);
      if (headerProfile == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      return new NavHeaderRootBinding((LinearLayout) rootView, avatar, headerProfile, name, phone);
    }
    // getResourceName reports the id as package:type/entry text, so the message identifies the
    // view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
