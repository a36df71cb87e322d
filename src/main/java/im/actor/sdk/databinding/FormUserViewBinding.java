/*
 * Binds the form_user_view layout: a LinearLayout root holding an AvatarView, an AppCompatTextView
 * and an AppCompatImageView. inflate creates the tree and delegates to bind, which locates the
 * three children by id and passes them to the private constructor. If any child is missing, bind
 * throws a NullPointerException with the resource name of the first one not found.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.view.avatar.AvatarView;

public final class FormUserViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * AvatarView is found by id like the other views; bind only locates it and sets no avatar on it.
   */
  @NonNull
  public final AvatarView formUserAvatarAV;

  @NonNull
  public final AppCompatTextView formUserNameTV;

  @NonNull
  public final AppCompatImageView formUserRemoveIV;

  private FormUserViewBinding(@NonNull LinearLayout rootView, @NonNull AvatarView formUserAvatarAV,
      @NonNull AppCompatTextView formUserNameTV, @NonNull AppCompatImageView formUserRemoveIV) {
    this.rootView = rootView;
    this.formUserAvatarAV = formUserAvatarAV;
    this.formUserNameTV = formUserNameTV;
    this.formUserRemoveIV = formUserRemoveIV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormUserViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching, so layout params come from parent while the
   * returned binding wraps the item root. With attachToParent true, the root is then added through
   * addView.
   */
  @NonNull
  public static FormUserViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_user_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the avatar, then the name, then the remove icon. The root is cast to LinearLayout
   * only at the end, so a missing child is reported before a wrong root type.
   */
  @NonNull
  public static FormUserViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.formUserAvatarAV;
      AvatarView formUserAvatarAV = ViewBindings.findChildViewById(rootView, id);
      if (formUserAvatarAV == null) {
        break missingId;
      }

      id = R.id.formUserNameTV;
      AppCompatTextView formUserNameTV = ViewBindings.findChildViewById(rootView, id);
      if (formUserNameTV == null) {
        break missingId;
      }

      id = R.id.formUserRemoveIV;
      AppCompatImageView formUserRemoveIV = ViewBindings.findChildViewById(rootView, id);
      if (formUserRemoveIV == null) {
        break missingId;
      }

      return new FormUserViewBinding((LinearLayout) rootView, formUserAvatarAV, formUserNameTV,
          formUserRemoveIV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
