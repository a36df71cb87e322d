/*
 * Binds the wallet pay-by-QR layout, rooted in a ScrollView, to typed references for eight
 * required children. These include an AvatarView, two editable text fields and several text views.
 * inflate creates the tree and hands its root to bind. bind resolves each child by id in a fixed
 * order and throws, naming the first one it cannot find. The binding keeps the references in final
 * fields fixed at construction.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.view.avatar.AvatarView;

public final class WalletPayWithQrFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as AvatarView, so the layout's view with id avatar must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final LinearLayout avatarContainer;

  @NonNull
  public final TextView name;

  @NonNull
  public final AppCompatEditText walletPayQRAmountET;

  /**
   * The charge screen binding looks up the same ids; each binding only searches below its own
   * root, so the two hold separate view instances.
   */
  @NonNull
  public final AppCompatTextView walletPayQRBalanceTV;

  @NonNull
  public final AppCompatTextView walletPayQRCurrencyTV;

  @NonNull
  public final AppCompatEditText walletPayQRDescET;

  @NonNull
  public final AppCompatTextView walletPayQRWalletTV;

  /**
   * Private, so bind is the only way to obtain an instance, and it does so only with all eight
   * children non-null.
   */
  private WalletPayWithQrFragmentBinding(@NonNull ScrollView rootView,
      @NonNull AvatarView avatar, @NonNull LinearLayout avatarContainer, @NonNull TextView name,
      @NonNull AppCompatEditText walletPayQRAmountET,
      @NonNull AppCompatTextView walletPayQRBalanceTV,
      @NonNull AppCompatTextView walletPayQRCurrencyTV,
      @NonNull AppCompatEditText walletPayQRDescET,
      @NonNull AppCompatTextView walletPayQRWalletTV) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.avatarContainer = avatarContainer;
    this.name = name;
    this.walletPayQRAmountET = walletPayQRAmountET;
    this.walletPayQRBalanceTV = walletPayQRBalanceTV;
    this.walletPayQRCurrencyTV = walletPayQRCurrencyTV;
    this.walletPayQRDescET = walletPayQRDescET;
    this.walletPayQRWalletTV = walletPayQRWalletTV;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletPayWithQrFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletPayWithQrFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation followed by an optional addView means bind always receives the new root.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.wallet_pay_with_qr_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletPayWithQrFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the failure message can name the missing view.
    int id;
    // Lookups stop at the first null. If name and walletPayQRDescET are both absent, the avatar
    // and avatarContainer lookups succeed and the message names only name.
    missingId: {
      id = R.id.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatarContainer;
      LinearLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.walletPayQRAmountET;
      AppCompatEditText walletPayQRAmountET = ViewBindings.findChildViewById(rootView, id);
      if (walletPayQRAmountET == null) {
        break missingId;
      }

      id = R.id.walletPayQRBalanceTV;
      AppCompatTextView walletPayQRBalanceTV = ViewBindings.findChildViewById(rootView, id);
      if (walletPayQRBalanceTV == null) {
        break missingId;
      }

      id = R.id.walletPayQRCurrencyTV;
      AppCompatTextView walletPayQRCurrencyTV = ViewBindings.findChildViewById(rootView, id);
      if (walletPayQRCurrencyTV == null) {
        break missingId;
      }

      id = R.id.walletPayQRDescET;
      AppCompatEditText walletPayQRDescET = ViewBindings.findChildViewById(rootView, id);
      if (walletPayQRDescET == null) {
        break missingId;
      }

      id = R.id.walletPayQRWalletTV;
      AppCompatTextView walletPayQRWalletTV = ViewBindings.findChildViewById(rootView, id);
      if (walletPayQRWalletTV == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; any other root type throws
      // ClassCastException here.
      return new WalletPayWithQrFragmentBinding((ScrollView) rootView, avatar, avatarContainer, name,
          walletPayQRAmountET, walletPayQRBalanceTV, walletPayQRCurrencyTV, walletPayQRDescET,
          walletPayQRWalletTV);
    }
    // Turns the stored numeric id into its resource name. A lost description field, for example,
    // gives a message ending in id/walletPayQRDescET.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
