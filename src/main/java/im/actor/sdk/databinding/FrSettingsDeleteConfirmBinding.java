/*
 * Holds typed references to the views of layout R.layout.fr_settings_delete_confirm, whose root is
 * a ConstraintLayout. The inflate overloads create the tree and pass its root to bind. bind finds
 * six required children by id, reuses the root as relativeLayout2, and builds the binding only if
 * every child is present; otherwise it throws a NullPointerException naming the first absent id.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class FrSettingsDeleteConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button deleteAccount;

  @NonNull
  public final TextView deleteHint;

  @NonNull
  public final ScrollView deleteHintContainer;

  @NonNull
  public final EditText etSmsCodeEnter;

  /**
   * Not a child view: bind stores the root here, so this is the same object getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout relativeLayout2;

  @NonNull
  public final TextView sendHint;

  @NonNull
  public final LinearLayout smsCodeVerifyForm;

  /**
   * Parameters of the same type, such as deleteHint and sendHint, are told apart only by position,
   * so the argument order in bind must match this list.
   */
  private FrSettingsDeleteConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button deleteAccount, @NonNull TextView deleteHint,
      @NonNull ScrollView deleteHintContainer, @NonNull EditText etSmsCodeEnter,
      @NonNull ConstraintLayout relativeLayout2, @NonNull TextView sendHint,
      @NonNull LinearLayout smsCodeVerifyForm) {
    this.rootView = rootView;
    this.deleteAccount = deleteAccount;
    this.deleteHint = deleteHint;
    this.deleteHintContainer = deleteHintContainer;
    this.etSmsCodeEnter = etSmsCodeEnter;
    this.relativeLayout2 = relativeLayout2;
    this.sendHint = sendHint;
    this.smsCodeVerifyForm = smsCodeVerifyForm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrSettingsDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrSettingsDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. attachToParent true requires a non-null parent,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.fr_settings_delete_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrSettingsDeleteConfirmBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.deleteAccount;
      Button deleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.delete_hint;
      TextView deleteHint = ViewBindings.findChildViewById(rootView, id);
      if (deleteHint == null) {
        break missingId;
      }

      id = R.id.delete_hint_container;
      ScrollView deleteHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteHintContainer == null) {
        break missingId;
      }

      id = R.id.et_sms_code_enter;
      EditText etSmsCodeEnter = ViewBindings.findChildViewById(rootView, id);
      if (etSmsCodeEnter == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException, but only
      // after the four lookups above have succeeded.
      ConstraintLayout relativeLayout2 = (ConstraintLayout) rootView;

      id = R.id.sendHint;
      TextView sendHint = ViewBindings.findChildViewById(rootView, id);
      if (sendHint == null) {
        break missingId;
      }

      id = R.id.sms_code_verify_form;
      LinearLayout smsCodeVerifyForm = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeVerifyForm == null) {
        break missingId;
      }

      return new FrSettingsDeleteConfirmBinding((ConstraintLayout) rootView, deleteAccount,
          deleteHint, deleteHintContainer, etSmsCodeEnter, relativeLayout2, sendHint,
          smsCodeVerifyForm);
    }
    // Names the id left by the break. If both delete_hint and sendHint are absent, delete_hint is
    // reported, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
