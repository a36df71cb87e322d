/*
 * Lets the user send money from one wallet account to a contact they pick. The activity intent
 * supplies the account number and tenant code; without both, the activity is closed and view setup
 * is skipped. A WalletViewModel LiveData stores the account in the shared `wallet` field, which
 * fills the header labels and is read again by next() for its checks. The recipient arrives
 * through onPicked, and the options menu's next item runs next(). next() validates connection,
 * mode, amount, minimum, balance and recipient, then calls transferByUser and shows a success
 * bottom sheet whose dismissal closes the activity.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog

import im.actor.core.api.ApiUserOutPeer
import im.actor.core.entity.Contact
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.core.modules.wallet.util.PaymentRid
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentWalletOperationTransferBinding
import im.actor.sdk.databinding.WalletTransferSuccessDialogBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class WalletOperationTransferFragment : BaseViewBindingFragment<FragmentWalletOperationTransferBinding>(), OnContactPicked {

    /**
     * Set only by onPicked; next() returns without any message while this is null.
     */
    private var contactToTransfer: Contact? = null

    private var accountNumber: String? = null
    private var tenantCode: String? = null
    /**
     * Latest value from the view model observer; it is null until the first emission, and next()
     * refuses to transfer while it is null.
     */
    private var wallet: WalletAccountModel? = null
    /**
     * One instance lives as long as the fragment, so the ids it hands out in next() persist
     * between taps.
     */
    private val paymentRid = PaymentRid()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setTitle(R.string.wallet_operation_transfer_title)

        accountNumber = requireActivity().intent.getStringExtra("PARAM_1")
        tenantCode = requireActivity().intent.getStringExtra("PARAM_2")
        // Both extras are required; onViewCreated repeats this check because the view can still be
        // created after this early return.
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) {
            finishActivity()
            return
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentWalletOperationTransferBinding
            = FragmentWalletOperationTransferBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) {
            return
        }

        // Friend mode is preselected, and it is the only mode in which next() performs a transfer.
        binding.walletOprTransferToRG.check(R.id.walletOprTransferToFriendRB)

        // Shows the contact row or the pay-to-wallet section depending on the choice; any other
        // checked id leaves visibility unchanged.
        binding.walletOprTransferToRG.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.walletOprTransferToFriendRB) {
                binding.walletOprContactLL.visible()
                binding.walletOprContactDividerV.visible()
                binding.walletOprTransferToWalletLL.gone()
            } else if (checkedId == R.id.walletOprTransferPayToWalletRB) {
                binding.walletOprContactLL.gone()
                binding.walletOprContactDividerV.gone()
                binding.walletOprTransferToWalletLL.visible()
            }
        }
        binding.walletOprContactLL.setOnClickListener {
            val walletPickContactFragment = WalletPickContactFragment()
            walletPickContactFragment.show(childFragmentManager, "WalletPickContactFragment")
            // Hides the soft keyboard of whichever view has focus when the picker opens.
            activity?.currentFocus?.let { focusedView -> KeyboardHelper.setImeVisibility(focusedView, false) }
        }

        val model = ViewModelProvider(this)[WalletViewModel::class.java]
        // Both values were checked non-blank above, so these assertions hold; observing with
        // viewLifecycleOwner stops updates once the view is destroyed.
        model.getWalletAccountLive(this.accountNumber!!, this.tenantCode!!).observe(viewLifecycleOwner, { walletModel ->
            this@WalletOperationTransferFragment.wallet = walletModel
            this@WalletOperationTransferFragment.wallet?.let {
                val tenantNameStripped = Formatter.getSeparatedString(LayoutUtil.formatNumber(it.tenantName), false)
                val amountStripped = Formatter.getSeparatedString(LayoutUtil.formatNumber(it.balance.toString()), false)
                binding.walletOprTransferPayFromWalletTV.text = tenantNameStripped
                // Shows "0" when the formatted balance comes out null or blank.
                binding.walletOprTransferWalletBalanceTV.text = getString(R.string.wallet_currency_irt, if (amountStripped.isNullOrBlank()){ "0" }else { amountStripped })
                binding.walletOprTransferCurrencyTV.text = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(it.currencyCode))
            }
        })

        val activity = this.activity
        activity?.currentFocus?.let { KeyboardHelper.setImeVisibility(it, false) }

        // Shortly after setup, show the currency of the wallet if it is loaded by then
        im.actor.runtime.Runtime.postDelayedToMainThread({
            // Runs only once; a wallet that arrives later sets the currency label in the
            // observer above.
            if (this.view != null) this.wallet?.let {
                // The view check skips the update if the view was destroyed during the 100 ms
                // delay.
                binding.walletOprTransferCurrencyTV.text = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(it.currencyCode))
            }
        }, 100)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The next item is added only while the fragment is visible, so it is the only route into
        // next().
        if (isVisible) {
            inflater.inflate(R.menu.blue_next, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    private fun next() {
        // The checks run in order: connection, then mode, loaded wallet, amount, currency minimum,
        // balance and recipient, each stopping at its first failure.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        // In pay-to-wallet mode this just closes the activity, and no transfer is made.
        if (binding.walletOprTransferToFriendRB.isChecked.not()) {
            finishActivity()
            return
        }
        if (wallet == null) {
            toast(R.string.error)
            return
        }

        // If parsing throws, for example on empty input, amount stays 0 and the next check rejects
        // it.
        var amount = 0L
        try {
            amount = binding.walletOprTransferPayAmountET.value.toLong()
        } catch (ignore: Exception) {
        }

        if (amount <= 0) {
            toastLong(R.string.wallet_charge_dialog_error_amount)
            return
        }

        // Example: an amount of 500 fails for IRR (minimum 1000) but passes for IRT (minimum 100);
        // other currency codes have no minimum here.
        if ((wallet!!.currencyCode == "IRR" && amount < 1000) || (wallet!!.currencyCode == "IRT" && amount < 100)) {
            val minimumChargeStringVal = if (wallet!!.currencyCode == "IRR") {
                1000
            } else {
                100
            }
            val lowerAmount = Formatter.getSeparatedString(LayoutUtil.formatNumber(minimumChargeStringVal), false)
            val chargeCurrentText = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(wallet!!.currencyCode))
            toastLong(requireContext().getString(R.string.wallet_charge_dialog_error_less_amount, lowerAmount, chargeCurrentText))
            return
        }

        // This compares against the cached balance; with a balance of 5000, an amount of 6000 is
        // rejected and exactly 5000 passes.
        if (wallet!!.balance < amount) {
            toastLong(R.string.wallet_pay_qr_not_enough_credit)
            return
        }

        if(this.contactToTransfer == null){
            return
        }

        // The random id is kept while amount, recipient and description stay the same, so a
        // repeated tap for the same transfer carries the same id.
        val key = "$amount|${contactToTransfer!!.uid}|${binding.walletOprTransferDescET.getText()}"
        val rids = paymentRid.forKey(key)
        // The source is the wallet's tenant code and username, and the target is the contact uid
        // with 0 as the second peer field; the then/failure chain only attaches when execute
        // returns non-null.
        execute(ActorSDKMessenger.messenger().moduleContext.walletModule.transferByUser(wallet!!.tenantCode, this.wallet!!.username,
                amount, ApiUserOutPeer(contactToTransfer!!.uid, 0), binding.walletOprTransferDescET.getText().toString(), this.wallet!!.currencyCode, rids))?.then {
            // Runs only after a successful transfer, and the success sheet reads the amount and
            // description still on screen.
            AnalyticsEvents.Wallet.walletOpTransfer()

            val successBinding = WalletTransferSuccessDialogBinding.inflate(layoutInflater)
            val bottomSheetDialog = BottomSheetDialog(requireContext())
            bottomSheetDialog.setContentView(successBinding.root)
            // The sheet cannot be dismissed with Back or by touching outside it, so only the skip
            // button dismisses it, which then finishes the activity.
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.setCanceledOnTouchOutside(false)
            bottomSheetDialog.setOnDismissListener { finishActivity() }

            val currencyTitle = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(wallet!!.currencyCode))
            val amountString = Formatter.getSeparatedString(LayoutUtil.formatNumber(amount.toString()), false)
            successBinding.walletSuccessDialogAmountTV.text = getString(R.string.wallet_voucher_amount, amountString , currencyTitle)
            // The transfer result value is shown as the transaction number.
            successBinding.walletSuccessDialogTransactionTV.text = getString(R.string.wallet_transaction_number, LayoutUtil.formatNumber(it))

            successBinding.walletSuccessDialogDescTV.text = binding.walletOprTransferDescET.getText().toString()

            successBinding.walletSuccessDialogSkipTV.setOnClickListener {
                bottomSheetDialog.dismiss()
            }
            bottomSheetDialog.show()


        }?.failure { e ->
            e.printStackTrace()
            // Errors that are not RpcException pass a null tag to getWalletErrorText.
            toast(WalletConstants.getWalletErrorText((e as? RpcException)?.tag, requireContext()))
        }
    }

    /**
     * Stores the recipient and replaces the placeholder title with a contact card showing a tinted
     * background, the contact's name and an avatar.
     */
    override fun onPicked(contact: Contact) {
        this.contactToTransfer = contact

        binding.walletOprTransferContactLL.visible()
        binding.walletOprTransferContactTitleTV.gone()
        binding.walletOprTransferContactLL.background = ActorStyle.tintDrawable(
                R.drawable.rounded_32dp_bg,
                ActorStyle.getBackgroundVariantColor(binding.walletOprTransferContactLL.context),
                binding.walletOprTransferContactLL.context
        )
        binding.walletOprTransferContactName.text = contact.name
        // The avatar is set up at 32 dp before binding, so the contact's image is drawn at that
        // size.
        binding.walletOprTransferContactAvatar.init(Screen.dp(32f), 16f)
        binding.walletOprTransferContactAvatar.bind(contact)
    }


}
