/*
 * Runs the withdraw-to-bank screen. It reads a tenant and account address from the hosting
 * activity's intent and observes that wallet account to show its balance and currency. It fetches
 * the user's wallet info to choose between the bank account section and the empty register state.
 * When the menu's next item is tapped, it checks the connection, validates the amount against
 * identity, account, range, minimum and balance, then calls transferToBank with a request id from
 * paymentRid and closes the activity on success. Both wallet and walletInfo arrive asynchronously,
 * so validation only passes once both have been delivered.
 */
package im.actor.core.modules.wallet.controller

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import im.actor.core.api.rpc.ResponseWalletUserInfo
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.core.modules.wallet.util.PaymentRid
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentWalletOperationWithdrawBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.setCustomError
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.math.BigDecimal

class WalletOperationWithdrawFragment : BaseViewBindingFragment<FragmentWalletOperationWithdrawBinding>() {

    init {
        setTitle(R.string.wallet_operation_withdraw)
        setHomeAsUp(true)
        setRootFragment(true)
    }

    /**
     * Written by the live-data observer in init. It stays null until the first emission, and a
     * null emission clears it; next refuses to proceed while it is null.
     */
    private var wallet: WalletAccountModel? = null
    /**
     * Replaced on each successful bindUserInfo. validate treats null here the same as a missing
     * national code.
     */
    private var walletInfo: ResponseWalletUserInfo? = null
    /**
     * Created once per fragment instance, so the ids from forKey live only as long as this screen
     * object does.
     */
    private val paymentRid = PaymentRid()


    /**
     * Registered as a property initializer so registration happens before the fragment starts, as
     * the activity result API requires. Only RESULT_OK refreshes the user info, and any other
     * result is ignored.
     */
    private val registerAccountLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            bindUserInfo()
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentWalletOperationWithdrawBinding {
        return FragmentWalletOperationWithdrawBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        init()
    }

    private fun init() {
        // The !! throws if the activity was started without this extra, so both extras are
        // required.
        val tenantAddress = requireActivity().intent.getStringExtra(
            "PARAM_1"
        )!!
        val accountAddress = requireActivity().intent.getStringExtra(
            "PARAM_2"
        )!!


        val model = ViewModelProvider(this)[WalletViewModel::class.java]
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed. A
        // null account only clears wallet and leaves the texts that were shown before.
        model.getWalletAccountLive(tenantAddress, accountAddress).observe(viewLifecycleOwner) {
            wallet = it
            it?.let {
                binding.walletOprWithdrawPayFromWalletTV.text = getString(
                    R.string.wallet_name,
                    it.tenantName
                )
                val balance = Formatter.getSeparatedString(
                    LayoutUtil.formatNumber(it.balance.toString()),
                    false
                )
                val currency = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(
                    Currency.valueOf(it.currencyCode)
                )

                binding.walletOprWithdrawWalletBalanceTV.text = getString(
                    R.string.wallet_pay_qr_balance, balance, currency
                )
                binding.walletOprWithdrawCurrency.text = currency
            }
        }

        // Fetches user info on every view creation; both dialogs call it again after a successful
        // save.
        bindUserInfo()


        binding.walletOprWithdrawRegisterAccountBT.setOnClickListener {
            WalletShebaDialog(requireContext()).onSuccess {
                bindUserInfo()
            }.onFailure {
                // Failures that are not RpcException pass a null tag to getWalletErrorText.
                toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag, requireContext()))
            }.showSafe()

        }

        binding.editShebaIV.setOnClickListener {
            // Fetches fresh user info first so the dialog opens prefilled with the current sheba
            // code, or with null if no info came back.
            execute(messenger().moduleContext.walletModule.walletUserInfo).then {
                WalletShebaDialog(requireContext(), it?.shebaCode).onSuccess {
                    bindUserInfo()
                }.onFailure {
                    toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag , requireContext()))
                }.showSafe()
            }.failure {
                it.printStackTrace()
                toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag , requireContext()))
            }
        }

    }

    private fun bindUserInfo() {
        execute(messenger().moduleContext.walletModule.walletUserInfo).then { info ->
            walletInfo = info

            // A null info shows the toast and stops. An empty national code shows the toast but
            // still binds the account section; validate then blocks the withdrawal.
            if(info == null || info.nationalCode.isEmpty()){
                toast(R.string.wallet_error_no_identity_verification)
                if (info == null) return@then
            }

            // An empty sheba code swaps in the empty-state container holding the register button.
            if(info.shebaCode.isEmpty()){
                gone(binding.walletOprWithdrawAccountContainerLL)
                visible(binding.walletOprWithdrawEmptyAccountContainerCL)
            }else{
                visible(binding.walletOprWithdrawAccountContainerLL)
                gone(binding.walletOprWithdrawEmptyAccountContainerCL)
            }
            binding.walletOprWithdrawAccountShebaTV.text = info.shebaCode
            binding.walletOprWithdrawAccountCardNumberTV.text = info.cardNumber
        }.failure {
            it.printStackTrace()
            toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag , requireContext()))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.blue_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The next item comes from the blue_next menu inflated above; other items go to the
        // default handling.
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * check all validation
     */
    private fun validate(): Boolean {

        // The != false comparison makes a null walletInfo count as missing, because
        // null?.isEmpty() yields null and null != false is true.
        if(walletInfo?.nationalCode?.isEmpty() != false){
            toast(R.string.wallet_error_no_identity_verification)
            return false
        }

        if(walletInfo?.shebaCode?.isEmpty() != false){
            toast(R.string.wallet_no_account)
            return false
        }

        // BigDecimal.toLong keeps only the low 64 bits, so 9223372036854775808 would wrap to a
        // negative number; such values are rejected before conversion.
        if (binding.walletOprWithdrawAmountDET.value > BigDecimal.valueOf(Long.MAX_VALUE)) {
            binding.walletOprWithdrawAmountDET.setCustomError(
                R.string.wallet_error_amount_out_of_bound
            )
            return false
        }
        // Clears an error left by an earlier attempt once the range check passes.
        binding.walletOprWithdrawAmountDET.setError(null)

        // Any fractional part is dropped, so 1500.7 becomes 1500; the key and the request below
        // convert the same way.
        val amount = binding.walletOprWithdrawAmountDET.value.toLong()
        if (amount == 0L) {
            binding.walletOprWithdrawAmountDET.setCustomError(R.string.wallet_req_Price)
            return false
        }

        // Minimums apply only to IRR (1000) and IRT (100); for example, 50 IRT or 500 IRR is
        // rejected, while other currencies have no minimum.
        if (wallet?.currencyCode == "IRR" && amount < 1000) {
            binding.walletOprWithdrawAmountDET.setCustomError(
                binding.walletOprWithdrawAmountDET.context.getString(
                    R.string.wallet_charge_dialog_error_less_amount,
                    Formatter.getSeparatedString(
                        LayoutUtil.formatNumber(1000),
                        false
                    ),
                    im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(
                        Currency.valueOf(wallet!!.currencyCode)
                    )
                )
            )
            return false
        } else if (wallet?.currencyCode == "IRT" && amount < 100) {
            binding.walletOprWithdrawAmountDET.setCustomError(
                binding.walletOprWithdrawAmountDET.context.getString(
                    R.string.wallet_charge_dialog_error_less_amount,
                    Formatter.getSeparatedString(
                        LayoutUtil.formatNumber(100),
                        false
                    ),
                    im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(
                        Currency.valueOf(wallet!!.currencyCode)
                    )
                )
            )
            return false
        }

        // An amount equal to the balance passes; only a larger one is refused.
        if (amount > wallet!!.balance) {
            binding.walletOprWithdrawAmountDET.setCustomError(
                R.string.wallet_pay_qr_not_enough_credit
            )
            return false
        }

        return true
    }


    /**
     * transfer to bank
     */
    private fun next() {
        // While the client is still connecting, nothing is validated or sent.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        if (wallet == null) {
            toast(R.string.error)
            return
        }

        if (!validate()) {
            return
        }

        // The id is kept while amount and description stay the same, so a repeated tap of next
        // for the same transfer carries the same id.
        val key = "${binding.walletOprWithdrawAmountDET.value.toLong()}|${binding.walletOprWithdrawDescriptionET.text}"
        // For example, an amount of 5000 with the description rent gives the key 5000|rent.
        val randomId = paymentRid.forKey(key)

        // The amount and description are read from the fields again; they are the same values that
        // built the key.
        execute(
            messenger().moduleContext.walletModule.transferToBank(
                wallet!!.accountNumber,
                binding.walletOprWithdrawAmountDET.value.toLong(),
                binding.walletOprWithdrawDescriptionET.text.toString(),
                randomId
            )
        ).then {
            toast(R.string.wallet_opr_withdraw_successful)
            AnalyticsEvents.Wallet.walletOpWithDraw()
            // On success the whole hosting activity closes. On failure the screen stays open, so
            // retrying with unchanged inputs reuses the same id.
            finishActivity()
        }.failure {
            it.printStackTrace()
            toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag , requireContext()))
        }
    }


}
