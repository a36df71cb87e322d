/*
 * Binds the wallet operations layout to typed references. It holds the private root plus sixteen
 * public fields, of which walletOperationRootCL is the root itself. The other fifteen are
 * children: LinearLayouts, a RelativeLayout, text views and an image view. Both inflate overloads
 * create the tree and pass its root to bind, which checks the fifteen children by id in a fixed
 * order. The first child it cannot find stops binding with an exception naming that view.
 * Otherwise the private constructor stores every reference in a final field.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class WalletOperationFragmentBinding implements ViewBinding {
  /**
   * Same object as walletOperationRootCL; getRoot returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four fields that start with an upper-case letter are found through ids with a leading
   * underscore; this one, for example, comes from _walletOperationAccountDetailLL.
   */
  @NonNull
  public final LinearLayout WalletOperationAccountDetailLL;

  @NonNull
  public final LinearLayout WalletOperationFirstRow;

  @NonNull
  public final LinearLayout WalletOperationSecondRow;

  @NonNull
  public final RelativeLayout WalletOperationsRL;

  @NonNull
  public final AppCompatTextView walletOperationAccountDetailBalanceTV;

  @NonNull
  public final AppCompatTextView walletOperationAccountDetailNameTV;

  @NonNull
  public final AppCompatTextView walletOperationAccountDetailNumberTV;

  @NonNull
  public final LinearLayout walletOperationChargeLL;

  @NonNull
  public final AppCompatTextView walletOperationHintTV;

  @NonNull
  public final LinearLayout walletOperationPayByScanLL;

  @NonNull
  public final LinearLayout walletOperationReceiveLL;

  /**
   * Not a child: bind sets it to the root view, so this field and getRoot() return the same
   * instance.
   */
  @NonNull
  public final ConstraintLayout walletOperationRootCL;

  @NonNull
  public final LinearLayout walletOperationShowQRLL;

  @NonNull
  public final AppCompatImageView walletOperationSplashIV;

  @NonNull
  public final LinearLayout walletOperationTransferLL;

  @NonNull
  public final LinearLayout walletOperationWithdrawLL;

  /**
   * Seventeen parameters follow the field order. Since many share the LinearLayout type, swapping
   * two such arguments would still compile but would store views in the wrong fields.
   */
  private WalletOperationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout WalletOperationAccountDetailLL,
      @NonNull LinearLayout WalletOperationFirstRow,
      @NonNull LinearLayout WalletOperationSecondRow,
      @NonNull RelativeLayout WalletOperationsRL,
      @NonNull AppCompatTextView walletOperationAccountDetailBalanceTV,
      @NonNull AppCompatTextView walletOperationAccountDetailNameTV,
      @NonNull AppCompatTextView walletOperationAccountDetailNumberTV,
      @NonNull LinearLayout walletOperationChargeLL,
      @NonNull AppCompatTextView walletOperationHintTV,
      @NonNull LinearLayout walletOperationPayByScanLL,
      @NonNull LinearLayout walletOperationReceiveLL,
      @NonNull ConstraintLayout walletOperationRootCL, @NonNull LinearLayout walletOperationShowQRLL,
      @NonNull AppCompatImageView walletOperationSplashIV,
      @NonNull LinearLayout walletOperationTransferLL,
      @NonNull LinearLayout walletOperationWithdrawLL) {
    // Plain assignments only; no view is checked again here, since bind already rejected nulls.
    this.rootView = rootView;
    this.WalletOperationAccountDetailLL = WalletOperationAccountDetailLL;
    this.WalletOperationFirstRow = WalletOperationFirstRow;
    this.WalletOperationSecondRow = WalletOperationSecondRow;
    this.WalletOperationsRL = WalletOperationsRL;
    this.walletOperationAccountDetailBalanceTV = walletOperationAccountDetailBalanceTV;
    this.walletOperationAccountDetailNameTV = walletOperationAccountDetailNameTV;
    this.walletOperationAccountDetailNumberTV = walletOperationAccountDetailNumberTV;
    this.walletOperationChargeLL = walletOperationChargeLL;
    this.walletOperationHintTV = walletOperationHintTV;
    this.walletOperationPayByScanLL = walletOperationPayByScanLL;
    this.walletOperationReceiveLL = walletOperationReceiveLL;
    this.walletOperationRootCL = walletOperationRootCL;
    this.walletOperationShowQRLL = walletOperationShowQRLL;
    this.walletOperationSplashIV = walletOperationSplashIV;
    this.walletOperationTransferLL = walletOperationTransferLL;
    this.walletOperationWithdrawLL = walletOperationWithdrawLL;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletOperationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so no container's layout parameters are applied to
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletOperationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. With attachToParent true, the root is added afterwards, which
    // requires parent to be non-null, and bind still receives the root itself.
    View root = inflater.inflate(R.layout.wallet_operation_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletOperationFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the failure message can name the missing view.
    int id;
    // Fifteen lookups run in this order, and the first null jumps past the block with id naming
    // that view. For example, if _walletOperationFirstRow is absent, the first lookup succeeds and
    // the exception names _walletOperationFirstRow, even if later views are also absent.
    missingId: {
      id = R.id._walletOperationAccountDetailLL;
      LinearLayout WalletOperationAccountDetailLL = ViewBindings.findChildViewById(rootView, id);
      if (WalletOperationAccountDetailLL == null) {
        break missingId;
      }

      id = R.id._walletOperationFirstRow;
      LinearLayout WalletOperationFirstRow = ViewBindings.findChildViewById(rootView, id);
      if (WalletOperationFirstRow == null) {
        break missingId;
      }

      id = R.id._walletOperationSecondRow;
      LinearLayout WalletOperationSecondRow = ViewBindings.findChildViewById(rootView, id);
      if (WalletOperationSecondRow == null) {
        break missingId;
      }

      id = R.id._walletOperationsRL;
      RelativeLayout WalletOperationsRL = ViewBindings.findChildViewById(rootView, id);
      if (WalletOperationsRL == null) {
        break missingId;
      }

      id = R.id.walletOperationAccountDetailBalanceTV;
      AppCompatTextView walletOperationAccountDetailBalanceTV = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationAccountDetailBalanceTV == null) {
        break missingId;
      }

      id = R.id.walletOperationAccountDetailNameTV;
      AppCompatTextView walletOperationAccountDetailNameTV = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationAccountDetailNameTV == null) {
        break missingId;
      }

      id = R.id.walletOperationAccountDetailNumberTV;
      AppCompatTextView walletOperationAccountDetailNumberTV = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationAccountDetailNumberTV == null) {
        break missingId;
      }

      id = R.id.walletOperationChargeLL;
      LinearLayout walletOperationChargeLL = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationChargeLL == null) {
        break missingId;
      }

      id = R.id.walletOperationHintTV;
      AppCompatTextView walletOperationHintTV = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationHintTV == null) {
        break missingId;
      }

      id = R.id.walletOperationPayByScanLL;
      LinearLayout walletOperationPayByScanLL = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationPayByScanLL == null) {
        break missingId;
      }

      id = R.id.walletOperationReceiveLL;
      LinearLayout walletOperationReceiveLL = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationReceiveLL == null) {
        break missingId;
      }

      // The root is cast directly rather than looked up, because findChildViewById only searches
      // the root's descendants. This cast and the one in the return require a ConstraintLayout
      // root. It cannot trigger the null check and never changes id.
      ConstraintLayout walletOperationRootCL = (ConstraintLayout) rootView;

      id = R.id.walletOperationShowQRLL;
      LinearLayout walletOperationShowQRLL = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationShowQRLL == null) {
        break missingId;
      }

      id = R.id.walletOperationSplashIV;
      AppCompatImageView walletOperationSplashIV = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationSplashIV == null) {
        break missingId;
      }

      id = R.id.walletOperationTransferLL;
      LinearLayout walletOperationTransferLL = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationTransferLL == null) {
        break missingId;
      }

      id = R.id.walletOperationWithdrawLL;
      LinearLayout walletOperationWithdrawLL = ViewBindings.findChildViewById(rootView, id);
      if (walletOperationWithdrawLL == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned views; the root is passed twice, once as
      // rootView and once as walletOperationRootCL.
      return new WalletOperationFragmentBinding((ConstraintLayout) rootView,
          WalletOperationAccountDetailLL, WalletOperationFirstRow, WalletOperationSecondRow,
          WalletOperationsRL, walletOperationAccountDetailBalanceTV,
          walletOperationAccountDetailNameTV, walletOperationAccountDetailNumberTV,
          walletOperationChargeLL, walletOperationHintTV, walletOperationPayByScanLL,
          walletOperationReceiveLL, walletOperationRootCL, walletOperationShowQRLL,
          walletOperationSplashIV, walletOperationTransferLL, walletOperationWithdrawLL);
    }
    // id holds the resource id of the first absent view; getResourceName turns it into a
    // package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
