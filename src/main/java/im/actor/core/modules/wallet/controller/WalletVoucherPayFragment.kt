/*
 * Shows a voucher identified by a QR reference and pays it from the user's first wallet account.
 * onCreate reads the reference and an optional serialized voucher from the activity's intent, and
 * onViewCreated then starts loadVoucherData. That method loads the accounts, draws the QR, and
 * either uses the passed voucher or fetches it by reference before bindData fills the views.
 * bindData picks the amount input (free entry, fixed amount or spinner) from how many fixed
 * amounts the voucher has. The Next menu item runs payVoucher, which reads the shared voucher,
 * walletAccounts and selectedAmountPosition, checks state and amount, and starts the transfer.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.api.rpc.ResponseGetInfoByQrCode
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.util.Formatter
import im.actor.core.modules.form.util.Formatter as FormFormatter
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.network.RpcException
import im.actor.core.modules.wallet.util.PaymentRid
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.VoucherPaySuccessDialogBinding
import im.actor.sdk.databinding.WalletVoucherPayFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WalletVoucherPayFragment : BaseViewBindingFragment<WalletVoucherPayFragmentBinding>() {

    /**
     * Assigned in onViewCreated, so loadVoucherData and anything after it may use it, but onCreate
     * may not.
     */
    private lateinit var walletViewModel: WalletViewModel

    /**
     * Filled by loadVoucherData; bindData and payVoucher always take index 0, and payVoucher
     * refuses to pay while the list is empty.
     */
    private var walletAccounts = emptyList<WalletAccountModel>()

    /**
     * Read from the PARAM_1 extra in onCreate; it is both the QR content drawn on screen and the
     * key sent to the server.
     */
    private lateinit var reference: String
    /**
     * Stays null until decoded from the PARAM_2 extra or fetched by reference; payVoucher reads
     * its state and amounts.
     */
    private var voucher: ResponseGetInfoByQrCode? = null
    /**
     * Index into voucher.amounts, written by the spinner listener; with a single fixed amount it
     * stays 0, so payVoucher picks amounts[0].
     */
    private var selectedAmountPosition = 0
    /**
     * One instance per fragment, so rid reuse lasts only as long as this fragment.
     */
    private val paymentRid = PaymentRid()

    init {
        // Needed for onCreateOptionsMenu to be called and the Next item to appear.
        setHasOptionsMenu(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.wallet_voucher_pay_title)

        // A missing extra becomes an empty string, which the blank check below treats as invalid.
        reference = requireActivity().intent.getStringExtra("PARAM_1").orEmpty()

        // Any decoding failure is only logged; voucher stays null and loadVoucherData falls back
        // to fetching it by reference.
        try {
            voucher =
                ResponseGetInfoByQrCode.fromBytes(requireActivity().intent.getByteArrayExtra("PARAM_2"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (reference.isBlank()) {
            finishActivity()
        }
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            finishActivity()
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletVoucherPayFragmentBinding {
        return WalletVoucherPayFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so it is recreated along with the fragment.
        walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]
        loadVoucherData()
    }

    private fun loadVoucherData() {
        // Tied to the view lifecycle so the work stops when the view is destroyed; Main dispatcher
        // because it writes to binding.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            walletAccounts = walletViewModel.getWalletAccounts()
            // bindData reads walletAccounts[0], so with no accounts the screen is left unbound
            // instead of crashing.
            if (walletAccounts.isEmpty()) {
                return@launch
            }
            LayoutUtil.renderQR(requireActivity(), reference, binding.voucherPayQrIV)
            if (voucher != null) {
                bindData(voucher!!)
            } else {
                // Fallback when no usable voucher came with the intent; a failed request closes
                // the screen.
                execute(ActorSDKMessenger.messenger().moduleContext.walletModule.getInfoByQrCode(reference))
                    .then {
                        // Cached so payVoucher can check the state and amounts later.
                        voucher = it
                        bindData(it)
                    }.failure {
                        toast(R.string.error)
                        finishActivity()
                    }
            }
        }
    }

    private fun bindData(voucherDetail: ResponseGetInfoByQrCode) {
        binding.voucherPayNameTV.text = voucherDetail.name
        binding.voucherPayDescriptionTV.text = voucherDetail.description
        binding.voucherPayNumberTV.text =
            getString(R.string.wallet_voucher_number, LayoutUtil.formatNumber(voucherDetail.reference))
        // fromEffectiveDate is force-unwrapped in both branches, so bindData expects every voucher
        // to carry a start date.
        if (voucherDetail.toEffectiveDate != null) {
            binding.voucherPayExpireTV.text =
                getString(
                    R.string.wallet_voucher_validity,
                    ActorSDKMessenger.messenger().formatter.formatDateGeneric(voucherDetail.fromEffectiveDate!!),
                    ActorSDKMessenger.messenger().formatter.formatDateGeneric(voucherDetail.toEffectiveDate!!)
                )
        } else {
            binding.voucherPayExpireTV.text = getString(
                R.string.wallet_voucher_validity_from,
                ActorSDKMessenger.messenger().formatter.formatDateGeneric(voucherDetail.fromEffectiveDate!!)
            )
        }

        // The currency string must match an enum constant name exactly; otherwise valueOf throws.
        val currency = Formatter.getCurrencyTitle(Currency.valueOf(voucherDetail.currency))

        // The size of amounts picks the UI: 0 means free entry with an optional bound text, 1 a
        // fixed amount, and more a spinner.
        binding.voucherPayAmountTV.text = when (voucherDetail.amounts.size) {
            0 -> {
                binding.voucherPayAmountLL.visible()
                binding.voucherPayAmountSP.gone()
                // With minAmount 1000 and maxAmount 5000 the range text is shown; with only one
                // bound the from or to text; with neither an empty string, which hides the text
                // view below.
                if (voucherDetail.minAmount != null && voucherDetail.maxAmount != null) getString(
                    R.string.wallet_voucher_amount_range,
                    FormFormatter.getSeparatedString(
                        LayoutUtil.formatNumber(voucherDetail.minAmount.toString()),
                        false
                    ),
                    currency,
                    FormFormatter.getSeparatedString(
                        LayoutUtil.formatNumber(voucherDetail.maxAmount.toString()),
                        false
                    ),
                    currency
                )
                else if (voucherDetail.minAmount != null) getString(
                    R.string.wallet_voucher_amount_range_from,
                    FormFormatter.getSeparatedString(
                        LayoutUtil.formatNumber(voucherDetail.minAmount.toString()),
                        false
                    ),
                    currency
                )
                else if (voucherDetail.maxAmount != null) getString(
                    R.string.wallet_voucher_amount_range_to,
                    FormFormatter.getSeparatedString(
                        LayoutUtil.formatNumber(voucherDetail.maxAmount.toString()),
                        false
                    ),
                    currency
                )
                else ""
            }

            1 -> {
                // A single fixed amount needs no input, and payVoucher uses amounts[0] because
                // selectedAmountPosition stays 0.
                binding.voucherPayAmountLL.gone()
                binding.voucherPayAmountSP.gone()
                getString(
                    R.string.wallet_voucher_amount,
                    FormFormatter.getSeparatedString(
                        LayoutUtil.formatNumber(voucherDetail.amounts[0].toString()),
                        false
                    ),
                    currency
                )
            }

            else -> {
                binding.voucherPayAmountLL.gone()
                binding.voucherPayAmountSP.visible()
                // Spinner rows follow the order of amounts, so a row's position is also its index
                // in amounts.
                binding.voucherPayAmountSP.adapter = ArrayAdapter(
                    requireContext(),
                    androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                    voucherDetail.amounts.map { getString(R.string.wallet_voucher_price_with_currency,
                        LayoutUtil.formatNumber(it.toString()), currency) }
                )
                binding.voucherPayAmountSP.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Read only when Next is tapped; no other state is updated here.
                        selectedAmountPosition = position
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                // The two reduce calls give the smallest and largest amount: for [5000, 2000,
                // 10000] the text shows 2000 to 10000. Reduce cannot fail here because this branch
                // needs at least two amounts.
                LayoutUtil.formatNumber(
                    getString(
                        R.string.wallet_voucher_amount_range,
                        FormFormatter.getSeparatedString(
                            voucherDetail.amounts.reduce { a, b -> if (a > b) b else a }.toString(),
                            false
                        ),
                        currency,
                        FormFormatter.getSeparatedString(
                            voucherDetail.amounts.reduce { a, b -> if (a < b) b else a }.toString(),
                            false
                        ),
                        currency
                    )
                )
            }
        }
        // Hides the amount line when no bounds were given in the free-entry case.
        if (binding.voucherPayAmountTV.text.isBlank()) {
            binding.voucherPayAmountTV.gone()
        } else {
            binding.voucherPayAmountTV.visible()
        }

        val mainName = getString(R.string.wallet_main_account)
        binding.voucherPayWalletNameTV.text =
            getString(R.string.wallet_voucher_pay_from, mainName)
        // The first account is always the one shown and charged.
        binding.voucherPayWalletAccountNumberTV.text = getString(
            R.string.wallet_account_number,
            LayoutUtil.formatNumber(walletAccounts[0].accountNumber)
        )
        // The balance is labelled with the voucher's currency, not the account's own.
        binding.voucherPayWalletBalanceTV.text = getString(
            R.string.wallet_pay_qr_balance,
            FormFormatter.getSeparatedString(
                LayoutUtil.formatNumber(walletAccounts[0].balance.toString()),
                false
            ),
            currency
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.blue_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Next is the only way to start a payment.
        if (item.itemId == R.id.next) {
            payVoucher()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun payVoucher() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        // voucher is null until loading succeeds, so a tap that comes too early is rejected here.
        if (walletAccounts.isEmpty() || voucher == null) {
            toast(R.string.error)
            return
        }
        // Only PENDING and DONE are refused; any other state string goes on to payment.
        when(voucher!!.stateType) {
            "PENDING" -> {
                toast(R.string.wallet_voucher_payment_error_disable)
                return
            }

            "DONE" -> {
                toast(R.string.wallet_voucher_payment_error_done)
                return
            }
        }
        val walletToTransfer = walletAccounts[0]
        // Fixed amounts come from the selected spinner index; otherwise the entered value is
        // parsed as a Long.
        val amount = if(voucher!!.amounts.isNotEmpty()) voucher!!.amounts[selectedAmountPosition]
        else binding.voucherPayAmountET.value.toLong()
        // Defaults apply when the voucher sets no bound: with both unset, an amount of 500 fails
        // because 500 < 1000.
        val min = voucher!!.minAmount ?: 1000L
        val max = voucher!!.maxAmount ?: 500000000L
        if (amount < min || amount > max){
            toast(getString(R.string.wallet_voucher_amount_range_error,
                FormFormatter.getSeparatedString(
                    LayoutUtil.formatNumber(min.toString()),
                    false
                ),
                FormFormatter.getSeparatedString(
                    LayoutUtil.formatNumber(max.toString()),
                    false
                )))
            return
        }
        // The rid is kept while the amount stays the same, so a repeated Next tap for the same
        // payment carries the same rid.
        val rid = paymentRid.forKey(amount)
        // Runs only after the connection, state and range checks have passed.
        execute(
            ActorSDKMessenger.messenger().moduleContext.walletModule.transferByQRCode(
                walletToTransfer.tenantCode, walletToTransfer.username, amount, reference, "", rid
            )
        ).then {
            // The dialog is not cancelable, so only its OK button closes it, and that also closes
            // the activity.
            val dialogBinding = VoucherPaySuccessDialogBinding.inflate(layoutInflater)
            dialogBinding.voucherPaySuccessDialogTransactionTV.text =
                getString(R.string.wallet_transaction_number, LayoutUtil.formatNumber(it))
            // The time shown is the device clock at success, not a time from the server.
            dialogBinding.voucherPaySuccessDialogDateTimeTV.text =
                getString(
                    R.string.wallet_voucher_date,
                    ActorSDKMessenger.messenger().formatter
                        .formatGenericDateAndTime(Calendar.getInstance().timeInMillis)
                )

            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setCancelable(false)
                .setView(dialogBinding.root)
                .showSafe()
            dialogBinding.voucherPaySuccessDialogOkBT.setOnClickListener {
                dialog?.dismiss()
                finishActivity()
            }
        }.failure {
            it.printStackTrace()
            // The error text comes from the RpcException tag; other exceptions pass a null tag,
            // and the screen stays open so the user can retry.
            toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag, requireContext()))
        }
    }
}
