/*
 * Hosts a single wallet screen per launch. The integer extra "FRAGMENT_ID" selects which fragment
 * to create, and showFragment displays it.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import androidx.fragment.app.Fragment
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class RouterActivity : BaseFragmentActivity() {

    /**
     * Stays null when the id matches no known screen.
     */
    var fragment: Fragment? = null
    var fragmentId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Falls back to 0 when the launching intent carries no "FRAGMENT_ID".
        fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)

        // Maps each WalletConstants screen id to a new fragment instance; any other id yields
        // null.
        fragment = when (fragmentId) {
            WalletConstants.FRAG_WALLET_ACCOUNTS_LIST ->  WalletAccountsListFragment()
            WalletConstants.FRAG_SCAN_QR -> WalletScanQRFragment()
            WalletConstants.FRAG_PAY_WITH_QR -> WalletPayWithQRFragment()
            WalletConstants.FRAG_Authentication -> WalletAuthenticationFragment()
            WalletConstants.FRAG_CHARGE -> WalletChargeFragment()
            WalletConstants.FRAG_OPR_WITHDRAW -> WalletOperationWithdrawFragment()
            WalletConstants.FRAG_OPR_TRANSFER -> WalletOperationTransferFragment()
            WalletConstants.FRAG_SHOW_QR -> WalletShowQRFragment()
            WalletConstants.FRAG_PAY_VOUCHER -> WalletVoucherPayFragment()
            WalletConstants.FRAG_VOUCHER_DETAIL -> WalletVoucherDetailFragment()
            WalletConstants.FRAG_OPR_TRS_RCPT -> WalletOperationTransferReceiptFragment()
            WalletConstants.FRAG_CREATE_VOUCHER -> CreateVoucherFragment()
            WalletConstants.FRAG_SHARE_VOUCHER -> ShareVoucherFragment()
            WalletConstants.FRAG_TRANSACTION_DETAIL -> WalletTransactionDetailFragment()

            else -> null
        }


        // With an unknown id, the activity returns early and shows no fragment.
        if (fragment == null) return
        fragment?.let { showFragment(it, false) }
    }

}
