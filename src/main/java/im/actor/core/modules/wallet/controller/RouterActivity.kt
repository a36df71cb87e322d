package im.actor.core.modules.wallet.controller

import android.os.Bundle
import androidx.fragment.app.Fragment
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class RouterActivity : BaseFragmentActivity() {

    var fragment: Fragment? = null
    var fragmentId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // FRAGMENT_ID picks the screen. A missing extra reads as 0, which matches no case below.
        val extra = intent.getIntExtra("FRAGMENT_ID", 0)
        fragmentId = extra

        fragment = when (fragmentId) {
            101 ->  WalletAccountsListFragment()
            103 -> WalletScanQRFragment()
            104 -> WalletPayWithQRFragment()
            105 -> WalletAuthenticationFragment()
            106 -> WalletChargeFragment()
            108 -> WalletOperationWithdrawFragment()
            109 -> WalletOperationTransferFragment()
            110 -> WalletShowQRFragment()
            111 -> WalletVoucherPayFragment()
            112 -> WalletVoucherDetailFragment()
            120 -> WalletOperationTransferReceiptFragment()
            121 -> CreateVoucherFragment()
            122 -> ShareVoucherFragment()
            123 -> WalletTransactionDetailFragment()

            else -> null
        }


        // For an unknown id the activity stays open with no fragment shown. showFragment is only
        // reached with a non-null fragment.
        if (fragment == null) return
        fragment?.let { showFragment(it, false) }
    }

}
