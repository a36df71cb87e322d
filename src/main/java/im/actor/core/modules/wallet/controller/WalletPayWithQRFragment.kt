/*
 * Lets the user pay the payee of a scanned QR code from one wallet account. onCreate reads the
 * account number, tenant code and QR text from the hosting activity's intent, and closes the
 * activity if any of them is blank. onViewCreated then does three things: it resolves the payee
 * name from the QR, observes the wallet account to show its balance and currency, and keeps the
 * amount field grouped as the user types. The next menu item calls pay only after the observed
 * wallet is set. pay runs its checks, asks for confirmation, and then sends the transfer with a
 * request id from paymentRid.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder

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
import im.actor.sdk.databinding.WalletPayWithQrFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen

class WalletPayWithQRFragment : BaseViewBindingFragment<WalletPayWithQrFragmentBinding>() {
    /**
     * These three fields are set from intent extras in onCreate. onViewCreated proceeds only when
     * all three are non-blank, which is what makes the later non-null assertions on accountNumber
     * and tenantCode hold.
     */
    private var accountNumber: String? = null
    private var tenantCode: String? = null
    private var qr: String? = null
    /**
     * Holds the latest value from the wallet LiveData and stays null until the first emission
     * arrives. Both the menu handler and pay depend on it being set.
     */
    private var wallet: WalletAccountModel? = null
    /**
     * Lives as long as the fragment, so the ids it hands out in pay persist between dialog
     * confirmations.
     */
    private val paymentRid = PaymentRid()

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.wallet_operation_scan_pay)
        accountNumber = requireActivity().intent.getStringExtra("PARAM_1")
        tenantCode = requireActivity().intent.getStringExtra("PARAM_2")
        qr = requireActivity().intent.getStringExtra("PARAM_3")
        // onCreate does not return after finishActivity, so setHasOptionsMenu still runs. That is
        // why onViewCreated repeats this blank check.
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank() || qr.isNullOrBlank())
            finishActivity()
        setHasOptionsMenu(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletPayWithQrFragmentBinding {
        return WalletPayWithQrFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skips all loading and listener setup when onCreate found a missing extra.
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank() || qr.isNullOrBlank()) return
        // The payee name arrives asynchronously. On success it fills the name and binds the avatar
        // with it. On failure the RPC error tag selects the toast text; the tag is null for errors
        // that are not RpcException.
        ActorSDKMessenger.messenger().moduleContext.walletModule.getUserInfoByQRCode(qr)
            .then {
                binding.name.text = it
                binding.avatar.init(Screen.dp(96f), 44f)
                binding.avatar.bind(null, it, -1, null)
            }.failure {
                it.printStackTrace()
                val tag = (it as? RpcException)?.tag
                toast(WalletConstants.getWalletErrorText(tag, requireContext()))
            }
        val walletViewModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        // The amount and description fields are enabled only once a non-null account arrives. A
        // later null emission clears wallet, which blocks pay, but leaves the views as they were.
        walletViewModel.getWalletAccountLive(accountNumber!!, tenantCode!!).observe(viewLifecycleOwner) {
            wallet = it
            wallet?.let { wallet ->
                binding.walletPayQRAmountET.isEnabled = true
                binding.walletPayQRDescET.isEnabled = true

                val balanceString =
                    Formatter.getSeparatedString(
                        LayoutUtil.formatNumber(wallet.balance.toString()),
                        false
                    )
                // The stored currency code must match a Currency constant name, because valueOf
                // throws otherwise.
                val currencyString = im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(wallet.currencyCode))
                binding.walletPayQRWalletTV.text = getString(R.string.wallet_pay_qr_from_wallet, wallet.tenantName)
                binding.walletPayQRBalanceTV.text = getString(R.string.wallet_pay_qr_balance, balanceString, currencyString)
                binding.walletPayQRCurrencyTV.text = currencyString
            }
        }
        binding.walletPayQRAmountET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Each edit re-parses the whole text. Commas are removed and the rest is read as a
            // Long, so "12,345" gives 12345, while empty, non-digit or out-of-range text becomes
            // 0. The formatted number then replaces the text, and the cursor moves to its end.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val amount = try {
                    s.toString().replace(",", "").toLong()
                } catch (e: Exception) {
                    0L
                }
                // Detach while reformatting so setText doesn't re-trigger this watcher
                binding.walletPayQRAmountET.removeTextChangedListener(this)
                val value = Formatter.getSeparatedString(LayoutUtil.formatNumber(amount.toString()), true)
                binding.walletPayQRAmountET.setText(value)
                binding.walletPayQRAmountET.setSelection(value.length)
                binding.walletPayQRAmountET.addTextChangedListener(this)
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns false for other items, or before the wallet has loaded, which leaves them to
        // default handling.
        if (item.itemId == R.id.next && wallet != null) {
            pay()
            return true
        }
        return false
    }

    /**
     * The checks run in order and stop at the first failure with a toast: connection, positive
     * amount, currency minimum, then balance. The yes/no dialog appears only when all of them
     * pass.
     */
    private fun pay() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        // Parsed the same way as in the watcher, so unparsable text reaches the amount check as 0
        // and is rejected there.
        val amount = try {
            binding.walletPayQRAmountET.text.toString().replace(",", "").toLong()
        } catch (e: Exception) {
            0L
        }

        if (amount <= 0) {
            toastLong(requireContext().getString(R.string.wallet_charge_dialog_error_amount))
            return
        }

        // Minimum transfer: 1000 for IRR, 100 for IRT
        if (wallet?.let { it.currencyCode == "IRR" && amount < 1000 ||
                    it.currencyCode == "IRT" && amount < 100 } == true) {
            // For example, an IRR wallet with an amount of 500 fails the check above. value
            // becomes 1000, and the toast shows 1000 formatted together with the currency title.
            val value = if (wallet?.currencyCode == "IRR") 1000 else 100
            toastLong(
                requireContext().getString(
                    R.string.wallet_charge_dialog_error_less_amount,
                    Formatter.getSeparatedString(
                        LayoutUtil.formatNumber(value),
                        false
                    ),
                    im.actor.core.modules.finance.util.Formatter.getCurrencyTitle(Currency.valueOf(wallet!!.currencyCode))
                )
            )
            return
        }

        // An amount equal to the balance passes; only a strictly larger amount is refused.
        if (wallet?.balance!! < amount) {
            toastLong(requireContext().getString(R.string.wallet_pay_qr_not_enough_credit))
        } else {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.dialog_are_you_sure)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    if (GlobalUtils.isConnecting()) {
                        toast(R.string.error_connection)
                        return@setPositiveButton
                    }
                    // The random id is kept while amount and description stay the same, so a
                    // repeated confirmation of the same transfer carries the same id.
                    val desc = binding.walletPayQRDescET.text.toString()
                    val key = "$amount|$desc"
                    val rid = paymentRid.forKey(key)
                    execute(
                        ActorSDKMessenger.messenger().moduleContext.walletModule.transferByQRCode(
                            wallet!!.tenantCode,
                            wallet!!.username,
                            amount,
                            qr,
                            desc,
                            rid
                        )
                    ).then {
                        // On success the pay-by-scan event is logged and the activity is closed.
                        // On failure only a toast appears, so a retry with the same amount and
                        // description reuses the id.
                        AnalyticsEvents.Wallet.walletOpPayByScan()
                        finishActivity()
                    }.failure {
                        it.printStackTrace()
                        val tag = (it as? RpcException)?.tag
                        toast(WalletConstants.getWalletErrorText(tag, requireContext()))
                    }
                }
                .setNegativeButton(R.string.dialog_no) { _, _ ->
                }.show()
        }
    }
}
