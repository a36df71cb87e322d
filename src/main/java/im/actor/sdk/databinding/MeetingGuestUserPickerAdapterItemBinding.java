/*
 * Binds the meeting_guest_user_picker_adapter_item layout to three typed fields: an
 * AppCompatImageView, a MaterialCheckBox and an AppCompatTextView. inflate creates the view tree
 * and passes it to bind. bind finds the three children in order and only then constructs the
 * instance. A missing child ends in an exception that names its id.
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

import com.google.android.material.checkbox.MaterialCheckBox;

import im.actor.sdk.R;

public final class MeetingGuestUserPickerAdapterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView guestUserAvatarIV;

  /**
   * The layout must use MaterialCheckBox or a subclass under this id; any other CheckBox type
   * makes the typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final MaterialCheckBox guestUserItemCB;

  @NonNull
  public final AppCompatTextView guestUserNameTV;

  private MeetingGuestUserPickerAdapterItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView guestUserAvatarIV, @NonNull MaterialCheckBox guestUserItemCB,
      @NonNull AppCompatTextView guestUserNameTV) {
    this.rootView = rootView;
    this.guestUserAvatarIV = guestUserAvatarIV;
    this.guestUserItemCB = guestUserItemCB;
    this.guestUserNameTV = guestUserNameTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingGuestUserPickerAdapterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), so the root has no parent to resolve its layout
    // attributes against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingGuestUserPickerAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so root is the item's own LinearLayout; the optional attach
    // follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.meeting_guest_user_picker_adapter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingGuestUserPickerAdapterItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.guestUserAvatarIV;
      AppCompatImageView guestUserAvatarIV = ViewBindings.findChildViewById(rootView, id);
      if (guestUserAvatarIV == null) {
        break missingId;
      }

      // Lookups follow field order: if guestUserAvatarIV and guestUserItemCB were both absent,
      // only guestUserAvatarIV would be named in the error.
      id = R.id.guestUserItemCB;
      MaterialCheckBox guestUserItemCB = ViewBindings.findChildViewById(rootView, id);
      if (guestUserItemCB == null) {
        break missingId;
      }

      id = R.id.guestUserNameTV;
      AppCompatTextView guestUserNameTV = ViewBindings.findChildViewById(rootView, id);
      if (guestUserNameTV == null) {
        break missingId;
      }

      return new MeetingGuestUserPickerAdapterItemBinding((LinearLayout) rootView,
          guestUserAvatarIV, guestUserItemCB, guestUserNameTV);
    }
    // Converts the int id left by the failed lookup into its "package:id/entry" name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
