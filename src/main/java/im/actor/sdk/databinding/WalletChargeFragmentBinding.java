/*
 * Binds the wallet charge screen layout to typed view references so callers avoid repeated id
 * lookups and casts. Either inflate overload builds the view tree from the layout and passes its
 * root to bind, which finds each required child by id and throws with the missing view's resource
 * name. bind can also wrap a tree that was inflated elsewhere. The resulting object holds the root
 * and nine child views in final fields fixed at construction, so it reflects only the tree it was
 * built from.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import im.actor.sdk.R;
import im.actor.sdk.util.DecimalEditText;

public final class WalletChargeFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton walletAmount1000BT;

  @NonNull
  public final MaterialButton walletAmount2000BT;

  @NonNull
  public final MaterialButton walletAmount200BT;

  @NonNull
  public final MaterialButton walletAmount500BT;

  @NonNull
  public final DecimalEditText walletChargeAmountET;

  @NonNull
  public final MaterialButton walletChargeBT;

  @NonNull
  public final AppCompatTextView walletPayQRBalanceTV;

  @NonNull
  public final AppCompatTextView walletPayQRCurrencyTV;

  @NonNull
  public final AppCompatTextView walletPayQRWalletTV;

  /**
   * Private, so bind is the only way to create an instance, which means every field was found
   * non-null in the tree before construction.
   */
  private WalletChargeFragmentBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton walletAmount1000BT, @NonNull MaterialButton walletAmount2000BT,
      @NonNull MaterialButton walletAmount200BT, @NonNull MaterialButton walletAmount500BT,
      @NonNull DecimalEditText walletChargeAmountET, @NonNull MaterialButton walletChargeBT,
      @NonNull AppCompatTextView walletPayQRBalanceTV,
      @NonNull AppCompatTextView walletPayQRCurrencyTV, @NonNull AppCompatTextView walletPayQRWalletTV) {
    this.rootView = rootView;
    this.walletAmount1000BT = walletAmount1000BT;
    this.walletAmount2000BT = walletAmount2000BT;
    this.walletAmount200BT = walletAmount200BT;
    this.walletAmount500BT = walletAmount500BT;
    this.walletChargeAmountET = walletChargeAmountET;
    this.walletChargeBT = walletChargeBT;
    this.walletPayQRBalanceTV = walletPayQRBalanceTV;
    this.walletPayQRCurrencyTV = walletPayQRCurrencyTV;
    this.walletPayQRWalletTV = walletPayQRWalletTV;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletChargeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so no container's layout parameters are
    // applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletChargeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated detached and, when asked, the root is added with addView
    // afterwards, so bind receives the new root rather than the parent that an attached inflate
    // would return. Passing parent still lets the root's layout parameters be generated for that
    // container.
    View root = inflater.inflate(R.layout.wallet_charge_fragment, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletChargeFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the failure message can name the missing view.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw below, with id still set to
    // the view that was not found. Only the first such view in this order is reported: if both
    // walletChargeBT and walletPayQRWalletTV are absent, the first five lookups succeed and the
    // message names walletChargeBT.
    missingId: {
      id = R.id.walletAmount1000BT;
      MaterialButton walletAmount1000BT = ViewBindings.findChildViewById(rootView, id);
      if (walletAmount1000BT == null) {
        break missingId;
      }

      id = R.id.walletAmount2000BT;
      MaterialButton walletAmount2000BT = ViewBindings.findChildViewById(rootView, id);
      if (walletAmount2000BT == null) {
        break missingId;
      }

      id = R.id.walletAmount200BT;
      MaterialButton walletAmount200BT = ViewBindings.findChildViewById(rootView, id);
      if (walletAmount200BT == null) {
        break missingId;
      }

      id = R.id.walletAmount500BT;
      MaterialButton walletAmount500BT = ViewBindings.findChildViewById(rootView, id);
      if (walletAmount500BT == null) {
        break missingId;
      }

      id = R.id.walletChargeAmountET;
      DecimalEditText walletChargeAmountET = ViewBindings.findChildViewById(rootView, id);
      if (walletChargeAmountET == null) {
        break missingId;
      }

      id = R.id.walletChargeBT;
      MaterialButton walletChargeBT = ViewBindings.findChildViewById(rootView, id);
      if (walletChargeBT == null) {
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

      id = R.id.walletPayQRWalletTV;
      AppCompatTextView walletPayQRWalletTV = ViewBindings.findChildViewById(rootView, id);
      if (walletPayQRWalletTV == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast requires the layout root to be a
      // ScrollView and throws ClassCastException otherwise.
      return new WalletChargeFragmentBinding((ScrollView) rootView, walletAmount1000BT,
          walletAmount2000BT, walletAmount200BT, walletAmount500BT, walletChargeAmountET,
          walletChargeBT, walletPayQRBalanceTV, walletPayQRCurrencyTV, walletPayQRWalletTV);
    }
    // getResourceName gives a name of the form package:id/entry, so an absent charge button yields
    // a message ending in id/walletChargeBT.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
