/*
 * Binds one contact entry of the attach list: a LinearLayout root holding an avatar image, name
 * and number text views, and an inner container. The inflate methods inflate
 * R.layout.attach_adapter_contact_item and pass the root to bind, which resolves all four children
 * and only then calls the private constructor. If any child is absent, no binding is built and a
 * NullPointerException names the missing id.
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

public final class AttachAdapterContactItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts whatever view it is given to LinearLayout, so the layout must
   * keep that root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView attachContactAvatar;

  @NonNull
  public final AppCompatTextView attachContactName;

  @NonNull
  public final AppCompatTextView attachContactNumber;

  /**
   * contactAttachContainer is a child found by id beneath the root and is a separate view from
   * rootView.
   */
  @NonNull
  public final LinearLayout contactAttachContainer;

  private AttachAdapterContactItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView attachContactAvatar,
      @NonNull AppCompatTextView attachContactName, @NonNull AppCompatTextView attachContactNumber,
      @NonNull LinearLayout contactAttachContainer) {
    this.rootView = rootView;
    this.attachContactAvatar = attachContactAvatar;
    this.attachContactName = attachContactName;
    this.attachContactNumber = attachContactNumber;
    this.contactAttachContainer = contactAttachContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachAdapterContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachAdapterContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_adapter_contact_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachAdapterContactItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The layout ids are snake_case, such as attach_contact_avatar, while the fields are
    // camelCase, so the exception names the layout id rather than the field. Checks go avatar,
    // name, number, then container, and with the name and number both absent, id stops at
    // R.id.attach_contact_name.
    missingId: {
      id = R.id.attach_contact_avatar;
      AppCompatImageView attachContactAvatar = ViewBindings.findChildViewById(rootView, id);
      if (attachContactAvatar == null) {
        break missingId;
      }

      id = R.id.attach_contact_name;
      AppCompatTextView attachContactName = ViewBindings.findChildViewById(rootView, id);
      if (attachContactName == null) {
        break missingId;
      }

      id = R.id.attach_contact_number;
      AppCompatTextView attachContactNumber = ViewBindings.findChildViewById(rootView, id);
      if (attachContactNumber == null) {
        break missingId;
      }

      id = R.id.contactAttachContainer;
      LinearLayout contactAttachContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactAttachContainer == null) {
        break missingId;
      }

      return new AttachAdapterContactItemBinding((LinearLayout) rootView, attachContactAvatar,
          attachContactName, attachContactNumber, contactAttachContainer);
    }
    // Reached only by a break, so id here is always the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
