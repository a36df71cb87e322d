/*
 * Shows a paged, filterable list of wallet vouchers for the account number taken from the host
 * activity's intent, and finishes the activity when that number is missing. Filter state lives in
 * an activity-scoped FilterVoucherViewModel. Each non-null filterField it emits, whether from the
 * filter dialog's fragment result or from a chip action, goes to loadData, which asks the
 * activity-scoped WalletVoucherViewModel to start paging. The resulting paging flow feeds
 * WalletVouchersAdapter, and its load states drive the swipe-refresh spinner, the empty text and
 * error toasts. Pull-to-refresh, a RESULT_OK from voucher details, and onActiveFrag also reload
 * with the current filter.
 */
package im.actor.core.modules.wallet.controller

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.adapter.ActiveVoucherFilterAdapter
import im.actor.core.modules.wallet.view.adapter.WalletVouchersAdapter
import im.actor.core.modules.wallet.view.viewmodel.FilterTypeVoucher
import im.actor.core.modules.wallet.view.viewmodel.FilterVoucherField
import im.actor.core.modules.wallet.view.viewmodel.FilterVoucherViewModel
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.core.modules.wallet.view.viewmodel.WalletVoucherViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.databinding.WalletVouchersFragmentBinding
import im.actor.sdk.util.GlobalUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class WalletVouchersFragment : BaseViewBindingFragment<WalletVouchersFragmentBinding>() {
    private lateinit var walletViewModel: WalletViewModel
    private lateinit var activeVoucherFilterAdapter: ActiveVoucherFilterAdapter
    private lateinit var walletVouchersAdapter: WalletVouchersAdapter
    private lateinit var walletVoucherViewModel: WalletVoucherViewModel
    private lateinit var filterVoucherViewModel: FilterVoucherViewModel
    private var accountNumber: String? = null
    /**
     * Set only by a pull-to-refresh, so the load-state collector can single out the first settled
     * state after that pull.
     */
    private var isRefreshListenerCalled = false

    companion object {
        /**
         * The listener registered in init reads a FilterVoucherField under "KEY_FILTER_FIELD" from
         * results sent with this key on the child fragment manager.
         */
        const val VOUCHER_FILTER_REQUEST_CODE = "VOUCHER_FILTER_REQUEST_CODE"
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletVouchersFragmentBinding {
        return WalletVouchersFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // With a blank or missing account there is nothing to page, so the activity is finished
        // and no view model, adapter or listener is set up.
        accountNumber = requireActivity().intent.getStringExtra("PARAM_1")
        if (accountNumber.isNullOrBlank()) {
            finishActivity()
        } else {
            // Registered on childFragmentManager because openEditFilter shows the dialog there,
            // and tied to viewLifecycleOwner so it goes away with the view; a result without a
            // parcel is ignored.
            childFragmentManager.setFragmentResultListener(
                VOUCHER_FILTER_REQUEST_CODE,
                viewLifecycleOwner
            ) { requestKey, result ->
                val filterField = result.getParcelable<FilterVoucherField>("KEY_FILTER_FIELD")
                filterField?.let { filterVoucherViewModel.setFilterField(it) }
            }
            walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]
            // Both are scoped to the activity, so their state outlives this fragment's view and is
            // shared with any fragment of the same activity that requests them.
            filterVoucherViewModel =
                ViewModelProvider(requireActivity())[FilterVoucherViewModel::class.java]
            walletVoucherViewModel =
                ViewModelProvider(requireActivity())[WalletVoucherViewModel::class.java]
            initVouchersRcy()
            binding.walletVouchersSR.setOnRefreshListener {
                isRefreshListenerCalled = true
                if (GlobalUtils.isConnecting()) {
                    toast(R.string.error_connection)
                    binding.walletVouchersSR.isRefreshing = false
                } else {
                    loadData(filterVoucherViewModel.filterField.value)
                }
            }
            subscribeObserverVoucherFilter()
            // Starts paging with no filter. The observer attached just above receives any value
            // already held in filterField only once the view lifecycle starts, and then reloads
            // with that filter.
            loadData()
            initFilterRcy()
            subscribeObserverFilterList()
            // The collectors start last because they use both adapters created above.
            subscribeObserverPagingData()
        }
    }

    private fun initVouchersRcy() {
        walletVouchersAdapter = WalletVouchersAdapter()
        binding.walletVouchersRV.let {
            it.adapter = walletVouchersAdapter
            it.addOnScrollListener(scrollListener)
        }
        // Pending vouchers ignore clicks. Others open details only when online, and a RESULT_OK
        // from there reloads through voucherDetailsLauncher.
        walletVouchersAdapter.setOnItemClicked { id, isPending ->
            if (!isPending) {
                if (GlobalUtils.isConnecting()) {
                    toast(R.string.error_connection)
                } else {
                    voucherDetailsLauncher.launch(
                        WalletIntents.openVoucherDetail(
                            requireActivity(),
                            id, accountNumber
                        )
                    )
                }
            }
        }
    }

    private fun initFilterRcy() {
        // The EditFilter chip opens the filter dialog, and any other chip is handed to
        // removeFilter.
        activeVoucherFilterAdapter = ActiveVoucherFilterAdapter { filter ->
            if (filter is FilterTypeVoucher.EditFilter) {
                openEditFilter()
            } else {
                filterVoucherViewModel.removeFilter(filter)
            }
        }
        // Flexbox wraps the filter chips onto further lines instead of scrolling them.
        binding.walletVoucherFilterRV.layoutManager =
            FlexboxLayoutManager(binding.walletVoucherFilterRV.context)
        binding.walletVoucherFilterRV.adapter = activeVoucherFilterAdapter
    }

    private fun openEditFilter() {
        // The dialog is seeded with the current filter field, so it opens showing the active
        // choices.
        VoucherFilterFragment.create(filterVoucherViewModel.filterField.value)
            .show(childFragmentManager, "VoucherFilterFragment")
    }

    private fun subscribeObserverFilterList() {
        filterVoucherViewModel.filterModelVoucherList.observe(viewLifecycleOwner) {
            activeVoucherFilterAdapter.submitList(it)
        }
        // Called after the observer is attached, so the chips receive whatever initial list it
        // publishes.
        filterVoucherViewModel.initialValue()
    }

    private fun subscribeObserverVoucherFilter() {
        filterVoucherViewModel.filterField.observe(viewLifecycleOwner) {
            it?.let { filterVoucherField ->
                loadData(filterVoucherField)
            }
        }
    }

    /**
     * A null filter means unfiltered. While connecting, it stops the spinner instead of paging, so
     * a pull or a details return never leaves the spinner running.
     */
    private fun loadData(filterVoucherField: FilterVoucherField? = null) {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            binding.walletVouchersSR.isRefreshing = false
        } else {
            walletVoucherViewModel.initPaging(accountNumber, filterVoucherField)
        }
    }

    private fun subscribeObserverPagingData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest abandons submitting an older PagingData as soon as initPaging produces
            // a newer one.
            walletVoucherViewModel.pagingDataFlow.collectLatest {
                walletVouchersAdapter.submitData(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            walletVouchersAdapter.loadStateFlow.collectLatest { states ->
                val isEmptyVisible =
                    states.refresh is LoadState.NotLoading && walletVouchersAdapter.itemCount == 0
                val isLoading = states.source.refresh is LoadState.Loading
                // A pull-to-refresh keeps its own spinner state until the load finishes
                when {
                    // The first settled state after a pull clears the flag and stops the
                    // spinner. Every later state, and any state while loading, sets the
                    // spinner from isLoading.
                    isRefreshListenerCalled && !isLoading && binding.walletVouchersSR.isRefreshing -> {
                        isRefreshListenerCalled = false
                        binding.walletVouchersSR.isRefreshing = false
                    }
                    else -> binding.walletVouchersSR.isRefreshing = isLoading
                }
                // With no filter chips the plain empty message is shown; with any chip present the
                // "not found" message is shown instead.
                if (activeVoucherFilterAdapter.itemCount == 0) {
                    binding.walletVouchersEmptyTV.text =
                        getString(R.string.wallet_empty_vouchers)

                } else {
                    binding.walletVouchersEmptyTV.text =
                        getString(R.string.wallet_empty_vouchers_not_found)

                }
                binding.walletVouchersEmptyTV.visibility =
                    if (isEmptyVisible) View.VISIBLE else View.GONE

                (states.source.append as? LoadState.Error
                    ?: states.source.prepend as? LoadState.Error
                    ?: states.append as? LoadState.Error
                    ?: states.prepend as? LoadState.Error)?.let {
                    toast(it.error.message)
                }
                // When the first visible row is 0, it scrolls to the top so items inserted above
                // stay in view. Any layout manager that is not a LinearLayoutManager skips this.
                if ((binding.walletVouchersRV.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0) {
                    binding.walletVouchersRV.smoothScrollToPosition(0)
                }
            }
        }
    }

    private val scrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has moved off its top, which is
                // when the divider gets elevation.
                try {
                    (requireActivity() as BaseActivity).showElevation(
                        recyclerView.canScrollVertically(-1),
                        binding.divider
                    )
                } catch (e: Exception) {
                    // Elevation is cosmetic; ignore a missing activity or binding
                }
            }
        }

    /**
     * Created as a property initializer so it is registered before the fragment starts, as the
     * Activity Result API requires. The spinner is turned on by hand here, and the load-state
     * collector turns it off when paging settles.
     */
    private val voucherDetailsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                binding.walletVouchersSR.isRefreshing = true
                loadData(filterVoucherViewModel.filterField.value)
            }
        }

    override fun onActiveFrag() {
        super.onActiveFrag()
        // Reloads with the current filter each time the base class reports this fragment as
        // active.
        loadData(filterVoucherViewModel.filterField.value)
    }
}
