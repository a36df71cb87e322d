/*
 * Shows one wallet voucher, identified by a reference and an account number taken from the hosting
 * activity's intent, with its QR code, its fields and a paged list of its transactions. onCreate
 * reads and checks the extras, then onViewCreated runs init, which wires the view model,
 * pull-to-refresh, the adapter, the QR image and both observers. When the view model's
 * should-get-voucher event fires, getVoucher fetches the voucher, fills the views and caches it in
 * voucher. The options menu and the share and status-toggle actions read that cache, so they act
 * only after the first successful fetch.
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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import im.actor.core.api.rpc.ResponseGetVoucher
import im.actor.core.entity.MessageState
import im.actor.core.entity.content.VoucherContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.util.Formatter
import im.actor.core.modules.form.util.Formatter.getSeparatedString
import im.actor.core.modules.wallet.util.WalletConstants.Companion.VoucherTypes
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.adapter.WalletTransactionsAdapter
import im.actor.core.modules.wallet.view.viewmodel.VoucherDetailViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.conversation.forward.ForwardFragment
import im.actor.sdk.databinding.WalletVoucherDetailFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil.formatNumber
import im.actor.sdk.util.LayoutUtil.getEnglishString
import im.actor.sdk.util.LayoutUtil.makePdf
import im.actor.sdk.util.LayoutUtil.renderQR
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class WalletVoucherDetailFragment : BaseViewBindingFragment<WalletVoucherDetailFragmentBinding>() {
    private lateinit var reference: String
    private lateinit var accountNumber: String
    /**
     * Null until the first getVoucher succeeds; while null, shareVoucher, enableOrDisableVoucher
     * and the menu item setup do nothing.
     */
    private var voucher: ResponseGetVoucher? = null
    private lateinit var voucherDetailViewModel: VoucherDetailViewModel
    /**
     * Not assigned in this class; shareVoucher shows a new ForwardFragment each time instead.
     */
    private var forwardFragment: ForwardFragment? = null
    private lateinit var walletTransactionsAdapter: WalletTransactionsAdapter

    init {
        // Needed so the fragment receives onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.wallet_voucher_detail_title)

        // A missing extra becomes an empty string, so the blank check below covers both missing
        // and empty values.
        reference = requireActivity().intent.getStringExtra("PARAM_1") ?: ""
        accountNumber = requireActivity().intent.getStringExtra("PARAM_2") ?: ""

        // Every later request needs both values, so the screen is closed when either is blank.
        if (reference.isBlank() || accountNumber.isBlank()) {
            finishActivity()
        }

        // While the client is still connecting, the screen shows a connection error and closes
        // instead of loading.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            finishActivity()
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletVoucherDetailFragmentBinding =
        WalletVoucherDetailFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        voucherDetailViewModel = ViewModelProvider(this)[VoucherDetailViewModel::class.java]

        // Pull-to-refresh asks for the voucher again and restarts paging. The spinner is cleared
        // at once, and the load-state collector turns it back on while the paging refresh is
        // Loading.
        binding.voucherDetailTransactionsSR.setOnRefreshListener {
            voucherDetailViewModel.refreshRequestGetVoucher()
            loadTransactionData()
            binding.voucherDetailTransactionsSR.isRefreshing = false
        }

        binding.voucherDetailAccountNumberTV.text =
            getString(R.string.wallet_account_number, formatNumber(accountNumber))

        initTransactionRcy()

        // The QR image encodes the voucher reference.
        renderQR(requireActivity(), reference, binding.voucherDetailQrIV)

        // Paging is initialised before subscribeObserverPagingData starts collecting its flow.
        loadTransactionData()

        subscribeObserverShouldGetVoucher()

        subscribeObserverPagingData()
    }

    private fun initTransactionRcy() {
        walletTransactionsAdapter = WalletTransactionsAdapter()
        with(binding.voucherDetailTransactionsRV) {
            adapter = walletTransactionsAdapter
        }
        walletTransactionsAdapter.setOnItemClicked {
            // A tapped row opens the transaction detail screen for that item.
            startActivity(WalletIntents.openTransactionDetail(requireActivity(), it))
        }
    }

    private fun subscribeObserverShouldGetVoucher() {
        // getContentIfNotHandled yields the content once, so a value that was already handled
        // comes back null and is ignored; only true starts a fetch.
        voucherDetailViewModel.getShouldGetVoucher().observe(viewLifecycleOwner) {
            with(it.getContentIfNotHandled()) {
                if (this == true)
                    getVoucher()
            }
        }
    }

    /**
     * Without the voucher the screen has nothing to show, so a failed fetch shows an error toast
     * and closes it.
     */
    private fun getVoucher() {
        execute(
            messenger().moduleContext.walletModule.getVoucher(reference)
        ).then { response ->
            updateUiVoucherData(response)
        }.failure {
            toast(R.string.error)
            finishActivity()
        }
    }

    private fun updateUiVoucherData(response: ResponseGetVoucher) {
        voucher = response
        // Makes onPrepareOptionsMenu run again so the enable/disable item matches the new state.
        requireActivity().invalidateOptionsMenu()
        binding.voucherDetailNameTV.text = response.name
        // Any state other than the three known types gives an empty label.
        val state = when (response.stateType) {
            VoucherTypes.ACTIVE.name -> getString(R.string.wallet_voucher_enable)
            VoucherTypes.DONE.name -> getString(R.string.wallet_voucher_done)
            VoucherTypes.PENDING.name -> getString(R.string.wallet_voucher_disable)
            else -> ""
        }
        binding.voucherDetailStateTV.text = getString(R.string.wallet_voucher_state, state)
        binding.voucherDetailDescriptionTV.text = response.description
        binding.voucherDetailNumberTV.text =
            getString(R.string.wallet_voucher_number, formatNumber(response.reference))
        with(binding.voucherDetailExpireTV) {
            // With no end date only the start is shown. fromEffectiveDate is asserted non-null, so
            // a null start throws.
            if (response.toEffectiveDate == null) {
                text = getString(
                    R.string.wallet_voucher_validity_from,
                    messenger().formatter.formatDateGeneric(response.fromEffectiveDate!!)
                )
            } else {
                text = getString(
                    R.string.wallet_voucher_validity,
                    messenger().formatter.formatDateGeneric(response.fromEffectiveDate!!),
                    messenger().formatter.formatDateGeneric(response.toEffectiveDate!!)
                )
            }
        }

        // Currency.valueOf throws IllegalArgumentException if the response currency matches no
        // enum constant.
        val currencyTitle = Formatter.getCurrencyTitle(Currency.valueOf(response.currency))

        // The ceiling line is made visible only when a target sum exists; otherwise the view keeps
        // its layout visibility.
        if (response.sumAmountTarget != null) {
            binding.voucherDetailCeilingPaymentTV.text = getString(
                R.string.wallet_voucher_ceiling_payment_with_amount,
                formatNumber(
                    getString(
                        R.string.wallet_voucher_price_with_currency,
                        getSeparatedString(response.sumAmountTarget.toString(), false),
                        currencyTitle
                    )
                )
            )
            visible(binding.voucherDetailCeilingPaymentTV)
        }

        // The text depends on how many fixed amounts there are. With none it falls back to the
        // min/max limits; with one it shows that amount; with more it shows their range. For
        // example, amounts [5000, 20000, 10000] display as 5000 to 20000.
        binding.voucherDetailAmountTV.text = when (response.amounts.size) {
            0 -> {
                if (response.minAmount != null && response.maxAmount != null)
                    getString(
                        R.string.wallet_voucher_amount_range,
                        getSeparatedString(
                            formatNumber(response.minAmount.toString()),
                            false
                        ),
                        currencyTitle,
                        getSeparatedString(
                            formatNumber(response.maxAmount.toString()),
                            false
                        ),
                        currencyTitle
                    )
                else if (response.minAmount != null)
                    getString(
                        R.string.wallet_voucher_amount_range_from,
                        getSeparatedString(
                            formatNumber(response.minAmount.toString()),
                            false
                        ),
                        currencyTitle
                    )
                else if (response.maxAmount != null)
                    getString(
                        R.string.wallet_voucher_amount_range_to,
                        getSeparatedString(
                            formatNumber(response.maxAmount.toString()),
                            false
                        ),
                        currencyTitle
                    )
                else ""
            }
            1 -> getString(
                R.string.wallet_voucher_amount,
                getSeparatedString(formatNumber(response.amounts[0].toString()), false),
                currencyTitle
            )
            else -> {
                // The list has at least two entries here, so minOrNull and maxOrNull are never
                // null.
                val min = response.amounts.minOrNull().toString()
                val max = response.amounts.maxOrNull().toString()
                formatNumber(
                    getString(
                        R.string.wallet_voucher_amount_range,
                        getSeparatedString(min, false),
                        currencyTitle,
                        getSeparatedString(max, false),
                        currencyTitle
                    )
                )
            }

        }

        // The text is blank only when there are no amounts and no min or max, and then the view is
        // hidden.
        if (binding.voucherDetailAmountTV.text.isBlank())
            gone(binding.voucherDetailAmountTV)
        else
            visible(binding.voucherDetailAmountTV)

        // A null consumption count is shown as 0.
        binding.voucherDetailConsumptionCountTV.text =
            getString(
                R.string.wallet_voucher_payment_count,
                formatNumber((response.consumptionCount ?: 0).toString())
            )
    }

    private fun loadTransactionData() {
        // Called on first display and on every pull-to-refresh.
        voucherDetailViewModel.initPaging(accountNumber, reference)
    }

    private fun subscribeObserverPagingData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels submitting the previous PagingData once a newer one arrives.
            voucherDetailViewModel.getPagingDataFlow().collectLatest {
                walletTransactionsAdapter.submitData(it)
            }
        }

        // Listener jika perlu aksi sewaktu load data baik success atau ada error, load masih berlanjut dll
        viewLifecycleOwner.lifecycleScope.launch {
            // The spinner follows the combined refresh state.
            walletTransactionsAdapter.loadStateFlow.collect { loadStates ->
                binding.voucherDetailTransactionsSR.isRefreshing =
                    loadStates.refresh is LoadState.Loading

                // Halaman kosong
                val isListEmpty =
                    loadStates.source.refresh is LoadState.NotLoading &&
                            loadStates.append.endOfPaginationReached &&
                            walletTransactionsAdapter.itemCount < 1

                if (isListEmpty) {
                    visible(binding.voucherDetailTransactionsEmptyTV)
                } else {
                    gone(binding.voucherDetailTransactionsEmptyTV)
                }

                // Error handling, jika ada
                val error = when {
                    loadStates.source.append is LoadState.Error -> {
                        loadStates.source.append as LoadState.Error
                    }
                    loadStates.source.prepend is LoadState.Error -> {
                        loadStates.source.prepend as LoadState.Error
                    }
                    loadStates.append is LoadState.Error -> {
                        loadStates.append as LoadState.Error
                    }
                    loadStates.prepend is LoadState.Error -> {
                        loadStates.prepend as LoadState.Error
                    }
                    else -> null
                }
                error?.let {
                    toast(it.error.message)
                }
            }
        }
    }

    /**
     * Builds voucher message content from the cached response and opens the forward dialog with
     * it.
     */
    private fun shareVoucher() {
        voucher?.let {
            val content = VoucherContent.create(
                it.name,
                it.description,
                it.reference,
                it.username,
                it.userId,
                it.accountNumber,
                it.tenant,
                it.maximumUsage,
                it.fromEffectiveDate,
                it.toEffectiveDate
                        ,
                it.sumAmountTarget,
                it.amounts,
                it.maxAmount,
                it.minAmount,
                it.currency,
                it.createDate
            )
            // The dialog is shown from the Main dispatcher through the fragment's child manager.
            lifecycleScope.launch(Dispatchers.Main) {
                // The message is made locally: zero ids, the current time, the current user as
                // sender and SENT state.
                ForwardFragment.sendVoucher(
                    ChatItemModel.MessageModel(
                        0, 0, 0,
                        System.currentTimeMillis(),
                        messenger().myUid(),
                        MessageState.SENT, null, null, content, null
                    )
                ).show(childFragmentManager, "ForwardFragment")
            }
        }
    }

    /**
     * The menu item names the action, not the current state: an active voucher offers disable, a
     * pending or done one offers enable. VoucherTypes.valueOf throws on an unknown stateType.
     */
    private fun setTitleAndIconEnableOrDisableMenuItem(menu: Menu) {
        voucher?.let {
            when(VoucherTypes.valueOf(it.stateType)) {
                VoucherTypes.ACTIVE -> {
                    with(menu.findItem(R.id.enableOrDisable)) {
                        setTitle(R.string.wallet_voucher_disable)
                        setIcon(R.drawable.ic_deactive_icon)
                        isVisible = true
                    }
                }
                VoucherTypes.PENDING, VoucherTypes.DONE -> {
                    with(menu.findItem(R.id.enableOrDisable)) {
                        setTitle(R.string.wallet_voucher_enable)
                        setIcon(R.drawable.ic_active_icon)
                        isVisible = true
                    }
                }
            }
        }
    }

    /**
     * Toggles the status between ACTIVE and PENDING. A DONE voucher cannot change, so a toast is
     * shown and the return leaves the whole function.
     */
    private fun enableOrDisableVoucher() {
        voucher?.let {
            var state = ""
            when(it.stateType) {
                VoucherTypes.ACTIVE.name -> {
                    state = VoucherTypes.PENDING.name
                }
                VoucherTypes.PENDING.name -> {
                    state = VoucherTypes.ACTIVE.name
                }
                VoucherTypes.DONE.name -> {
                    toast(R.string.wallet_voucher_change_status_done_error)
                    return
                }
            }
            execute(messenger().moduleContext.walletModule.changeVoucherStatus(it.reference, state))
                .then {
                    voucherDetailViewModel.refreshRequestGetVoucher()
                    requireActivity().invalidateOptionsMenu()
                    requireActivity().setResult(Activity.RESULT_OK)
                }.failure {
                    // Here it is the failure's exception, not the voucher.
                    it.printStackTrace()
                    toast(R.string.error)
                }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is inflated here, and the enable/disable item is set up later in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.voucher_detail_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.enableOrDisable -> {
                enableOrDisableVoucher()
                return true
            }
            R.id.share -> {
                shareVoucher()
                return true
            }
            R.id.excel_export -> {
                // Opens the export picker for this account's transactions filtered by the voucher
                // reference.
                WalletTransactionsListExportPickerFragment.create(
                    accountNumber, reference
                ).show(childFragmentManager, "WalletTransactionsListExportPickerFragment")
                return true
            }
            R.id.voucherExportPDF -> {
                // Renders the detail layout to a PDF named from the English app name, the
                // localized voucher label and the reference.
                makePdf(binding.voucherDetailLL,
                    "${getEnglishString(context, R.string.app_name)}_${getString(R.string.wallet_voucher)}_$reference")
                return true
            }
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Runs after each invalidateOptionsMenu, so the toggle item follows the latest cached voucher.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setTitleAndIconEnableOrDisableMenuItem(menu)
    }

}
