/*
 * Sets up the transfer receipt screen. onCreate sets the title, enables the options menu and reads
 * the account number and tenant code from the activity intent, closing the activity when either is
 * missing or blank. onCreateViewBinding inflates the receipt layout without attaching it to the
 * container.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import im.actor.core.entity.Contact
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentWalletOperationTransferReceiptBinding

class WalletOperationTransferReceiptFragment : BaseViewBindingFragment<FragmentWalletOperationTransferReceiptBinding>() {

    private var contactToTransfer: Contact? = null

    private var accountNumber: String? = null
    private var tenantCode: String? = null
    private var wallet: WalletAccountModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setTitle(R.string.wallet_opr_transfer_share_title)

        accountNumber = requireActivity().intent.getStringExtra("PARAM_1")
        tenantCode = requireActivity().intent.getStringExtra("PARAM_2")
        // If either extra is missing or blank, the activity finishes while the fields keep
        // whatever values were read.
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) {
            finishActivity()
            return
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentWalletOperationTransferReceiptBinding
            = FragmentWalletOperationTransferReceiptBinding.inflate(inflater, container, false)


}
