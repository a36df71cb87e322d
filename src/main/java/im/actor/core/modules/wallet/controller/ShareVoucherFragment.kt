/*
 * Shows a voucher as a QR code and lets the user forward it into a chat. The voucher reference
 * comes from the host activity's "PARAM_1" extra. That reference alone drives the QR image and the
 * getVoucher request. A successful response is kept and fills the title. The share button turns
 * the stored response into VoucherContent and opens a ForwardFragment dialog. The first stored
 * wallet account's number is shown as it arrives from the view model.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import im.actor.core.api.rpc.ResponseGetVoucher
import im.actor.core.entity.MessageState
import im.actor.core.entity.content.VoucherContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.conversation.forward.ForwardFragment
import im.actor.sdk.databinding.FragmentShareVoucherBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareVoucherFragment : BaseViewBindingFragment<FragmentShareVoucherBinding>() {

    /**
     * Stays empty when the activity was started without "PARAM_1".
     */
    private var referenceVoucher: String = ""
    /**
     * Stays null until getVoucherData succeeds, and forwardVoucher does nothing while it is null.
     */
    private var responseGetVoucher: ResponseGetVoucher? = null

    private lateinit var walletViewModel: WalletViewModel

    /**
     * The reference is read here, before the view exists, so init() can use it at once.
     */
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        referenceVoucher = requireActivity().intent.getStringExtra("PARAM_1")?: ""
        setTitle(R.string.wallet_opr_transfer_share_title)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentShareVoucherBinding =
        FragmentShareVoucherBinding.inflate(layoutInflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // ViewModelProvider(this) scopes the view model to this fragment rather than the activity.
        walletViewModel = ViewModelProvider(this).get(WalletViewModel::class.java)

        getVoucherData()
        subscribeObserverAccountModel()

        // The QR encodes the reference itself, so it appears even if the voucher request fails.
        LayoutUtil.renderQR(requireActivity(), referenceVoucher, binding.voucherShowQRIV)

        binding.shareVoucherBT.setOnClickListener { forwardVoucher() }
        binding.titleVoucherTV.typeface = Fonts.bold()
    }

    private fun forwardVoucher() {
        // Tapping share before the voucher has loaded, or after the load failed, does nothing.
        responseGetVoucher?.let{response->
            val content = VoucherContent.create(
                response.name,
                response.description,
                response.reference,
                response.username,
                response.userId,
                response.accountNumber,
                response.tenant,
                response.maximumUsage,
                response.fromEffectiveDate,
                response.toEffectiveDate,
                response.sumAmountTarget,
                response.amounts,
                response.maxAmount,
                response.minAmount,
                response.currency,
                response.createDate,
            )

            lifecycleScope.launch(Dispatchers.Main) {
                // Wraps the content in a message stamped with the current time and the user's own
                // uid, in state SENT, for the forward dialog to send.
                val message = ChatItemModel.MessageModel(
                    0, 0, 0,
                    System.currentTimeMillis(),
                    ActorSDKMessenger.messenger().myUid(),
                    MessageState.SENT, null, null, content, null
                )
                // Shows the dialog on childFragmentManager, so it belongs to this fragment.
                ForwardFragment.sendVoucher(message)
                    .show(childFragmentManager, "ForwardFragment")
            }
        }
    }

    private fun getVoucherData() {
        execute(ActorSDKMessenger.messenger().moduleContext.walletModule.getVoucher(referenceVoucher))
            .then { response ->

                responseGetVoucher = response
                // On success, the response is stored for forwarding first and then its name
                // becomes the title.
                binding.titleVoucherTV.text = response.name

            }.failure {
                it.printStackTrace()
                // Only an RpcException carries a tag. Any other failure passes null, and
                // getWalletErrorText turns that into the message shown.
                val tag = (it as? RpcException)?.tag
                toast(WalletConstants.getWalletErrorText(tag, requireContext()))
            }
    }

    private fun subscribeObserverAccountModel() {
        // Observes with viewLifecycleOwner, so updates stop when the view is destroyed.
        walletViewModel.walletAccountsLive.observe(viewLifecycleOwner) { data ->
            if (data.isNullOrEmpty()) return@observe

            // Shows only the first account. A null or empty list leaves the text unchanged.
            val accountNumber = data[0].accountNumber
            binding.accountNumberTV.text =
                getString(
                    R.string.wallet_account_number,
                    LayoutUtil.formatNumber(accountNumber)
                )
        }
    }

}
