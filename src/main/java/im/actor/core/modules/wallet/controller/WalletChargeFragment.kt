/*
 * Screen for topping up a wallet account. onCreate reads an account number, a tenant code and an
 * optional preset amount from the host activity's intent, and closes the activity if either of the
 * first two is blank. init() then observes the account through WalletViewModel and fills in the
 * tenant name, balance and currency. charge() checks the typed amount against zero and a
 * per-currency minimum, asks for confirmation, requests a charge from the wallet module and passes
 * the returned value to AndroidMarkdown.openChrome.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.databinding.WalletChargeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.showSafe
import im.actor.sdk.view.markdown.AndroidMarkdown

class WalletChargeFragment : im.actor.sdk.controllers.BaseViewBindingFragment<WalletChargeFragmentBinding>() {

    private var accountNumber: String? = null
    private var tenantCode: String? = null
    private var amountValue: String? = null

    /**
     * Stays null until the live account first emits a non-null value; the charge button ignores
     * clicks until then, and charge() relies on this through its !! uses.
     */
    private var wallet: WalletAccountModel? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        setTitle(R.string.wallet_operation_charge)

        accountNumber = requireActivity().intent.getStringExtra("PARAM_1")
        tenantCode = requireActivity().intent.getStringExtra("PARAM_2")
        amountValue = requireActivity().intent.getStringExtra("PARAM_3")

        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) {
            finishActivity()
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = WalletChargeFragmentBinding.inflate(layoutInflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Repeats the onCreate check, so init() never reaches its !! on a null or blank account
        // number or tenant code.
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) return
        init()
    }

    private fun init() {
        val walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]
        // Prefills the PARAM_3 amount as given; the user can still edit it before charging.
        if (this.amountValue != null) {
            binding.walletChargeAmountET.setText(amountValue)
        }

        // Observing with viewLifecycleOwner ties updates to the view's life. Each emission
        // replaces wallet, so a null emission leaves the labels as they were but makes the charge
        // button inert again.
        walletViewModel.getWalletAccountLive(
            accountNumber!!,
            tenantCode!!
        ).observe(viewLifecycleOwner) {
            wallet = it
            wallet?.let { account ->
                val balance = im.actor.core.modules.form.util.Formatter.getSeparatedString(LayoutUtil.formatNumber(account.balance.toString()), false)
                val currency = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(
                    Currency.valueOf(
                        account.currencyCode
                    )
                )
                binding.walletPayQRWalletTV.text = account.tenantName
                binding.walletPayQRBalanceTV.text = getString(R.string.wallet_pay_qr_balance, balance, currency)
                binding.walletPayQRCurrencyTV.text = currency
            }
        }

        binding.walletChargeBT.setOnClickListener {
            if (wallet != null) {
                charge()
            }
        }
        // Preset buttons only overwrite the amount field with fixed raw values; the same checks in
        // charge() still apply to them.
        binding.walletAmount200BT.setOnClickListener {
            binding.walletChargeAmountET.setText("200000")
        }
        binding.walletAmount500BT.setOnClickListener {
            binding.walletChargeAmountET.setText("500000")
        }
        binding.walletAmount1000BT.setOnClickListener {
            binding.walletChargeAmountET.setText("1000000")
        }
        binding.walletAmount2000BT.setOnClickListener {
            binding.walletChargeAmountET.setText("2000000")
        }
    }

    private fun charge() {
        // Empty text, non-digits or a number too large for Long all throw here and become 0, which
        // leads to the amount error toast below.
        val amount = try {
            binding.walletChargeAmountET.value.toLong()
        } catch (e: Exception) {
            0L
        }
        // Worked cases: IRR 500 fails the first clause and reaches the minimum-amount toast; IRT
        // 500 passes; any other currency code skips both minimums, so even 1 passes.
        if (amount <= 0L) {
            toastLong(requireContext().getString(R.string.wallet_charge_dialog_error_amount))
        } else if ((wallet!!.currencyCode != "IRR" || amount >= 1000) && (wallet!!.currencyCode != "IRT" || amount >= 100)) {
            // IRR charges need at least 1000, IRT charges at least 100
            val dialog = MaterialAlertDialogBuilder(requireContext())
            dialog.setMessage(R.string.dialog_are_you_sure)
            // The request is sent only after the user confirms. It uses the amount captured before
            // the dialog opened, together with the account's tenant code and username, and the app
            // brand name followed by a colon.
            dialog.setPositiveButton(R.string.dialog_yes) { _, _ ->
                execute(
                    ActorSDKMessenger.messenger().moduleContext.walletModule.newWalletCharge(
                        wallet!!.tenantCode,
                        wallet!!.username,
                        amount,
                        dialog.context.getString(R.string.app_brand_name) + ":"
                    )
                )
                    .then {
                        AnalyticsEvents.Wallet.walletOpCharge()
                        AndroidMarkdown.openChrome(dialog.context, it)
                    }.failure {
                        it.printStackTrace()
                        // Failures that are not RpcException give a null tag, and
                        // getWalletErrorText receives that null.
                        val tag = (it as? RpcException)?.tag
                        toast(WalletConstants.getWalletErrorText(tag, requireContext()))
                    }
            }
            dialog.setNegativeButton(R.string.dialog_no) { _, _ -> }
            dialog.showSafe()
        } else {
            // These thresholds must match the ones in the condition above, or the toast would
            // report a minimum that differs from the one actually enforced.
            val minimum = im.actor.core.modules.form.util.Formatter.getSeparatedString(
                LayoutUtil.formatNumber(if (wallet!!.currencyCode == "IRR") 1000 else 100),
                false
            )
            val currency = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(
                Currency.valueOf(
                    wallet!!.currencyCode
                )
            )
            toastLong(
                requireContext().getString(
                    R.string.wallet_charge_dialog_error_less_amount,
                    minimum,
                    currency
                )
            )
        }
    }
}
