/*
 * Shows one wallet's transactions as a paged, pull-to-refresh list, with a row of active filter
 * chips above it. Filter state lives in an activity-scoped view model. The filter dialog returns
 * its choice as a child fragment result, which is pushed into that view model, and each new filter
 * value restarts paging for the wallet id taken from the host activity's intent. Paged data flows
 * from the transaction view model into the adapter, and the adapter's load states drive the
 * refresh spinner, the empty message and error toasts.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.adapter.ActiveTransactionFilterAdapter
import im.actor.core.modules.wallet.view.adapter.WalletTransactionsAdapter
import im.actor.core.modules.wallet.view.viewmodel.FilterTransactionField
import im.actor.core.modules.wallet.view.viewmodel.FilterTransactionViewModel
import im.actor.core.modules.wallet.view.viewmodel.FilterTypeTransaction
import im.actor.core.modules.wallet.view.viewmodel.WalletTransactionViewModel
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.databinding.WalletTransactionsFragmentBinding
import im.actor.sdk.util.GlobalUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.paging.LoadState

class WalletTransactionsFragment :
    BaseViewBindingFragment<WalletTransactionsFragmentBinding>() {

    companion object {
        /**
         * Request key for TransactionFilterFragment results on the child fragment manager; the
         * result bundle carries a FilterTransactionField under "KEY_FILTER_FIELD".
         */
        const val TRANSACTION_FILTER_REQUEST_CODE = "TRANSACTION_FILTER_REQUEST_CODE"
    }

    /**
     * Taken from the activity's ViewModelProvider, unlike the two fragment-scoped view models
     * below, so filter state is shared at activity scope.
     */
    private lateinit var filterTransactionViewModel: FilterTransactionViewModel
    private lateinit var walletViewModel: WalletViewModel
    private lateinit var walletTransactionViewModel: WalletTransactionViewModel

    private lateinit var walletTransactionsAdapter: WalletTransactionsAdapter
    private lateinit var activeTransactionFilterAdapter: ActiveTransactionFilterAdapter

    /**
     * Set on a user pull so the load-state collector can stop the spinner after the first settled
     * load that follows.
     */
    private var isRefreshListenerCalled = false

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletTransactionsFragmentBinding {
        return WalletTransactionsFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Tied to viewLifecycleOwner, so the listener goes away with the view; a bundle without a
        // filter field is ignored.
        childFragmentManager.setFragmentResultListener(
            TRANSACTION_FILTER_REQUEST_CODE,
            viewLifecycleOwner
        ) { _: String, bundle: Bundle ->
            val filterField: FilterTransactionField? = bundle.getParcelable("KEY_FILTER_FIELD")

            filterField?.let {
                filterTransactionViewModel.setFilterField(it)
            }
        }
        filterTransactionViewModel = ViewModelProvider(requireActivity())[FilterTransactionViewModel::class.java]
        walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]
        walletTransactionViewModel = ViewModelProvider(this)[WalletTransactionViewModel::class.java]

        binding.walletTransactionsSR.setOnRefreshListener {
            isRefreshListenerCalled = true
            // When offline the spinner is stopped here, because no load will start to clear it
            // later.
            if (GlobalUtils.isConnecting()) {
                toast(R.string.error_connection)
                binding.walletTransactionsSR.isRefreshing = false
                return@setOnRefreshListener
            } else {
                loadData(filterTransactionViewModel.filterField.value)
            }
        }

        // Adapters are built before the observers that submit to them. loadData(null) starts
        // unfiltered, and if filterField already holds a value, its observer calls loadData again
        // with that value once the view is started.
        initTransactionRcy()
        initFilterRcy()
        subscribeObserverFilterList()
        subscribeObserverTransactionFilter()
        loadData(null)
        subscribeObserverPagingData()
    }

    private fun initTransactionRcy() {
        walletTransactionsAdapter = WalletTransactionsAdapter()
        binding.walletTransactionsRV.adapter = walletTransactionsAdapter
        binding.walletTransactionsRV.addOnScrollListener(scrollListener)
        walletTransactionsAdapter.setOnItemClicked {
            val intent = WalletIntents
                .openTransactionDetail(requireActivity(), it)
            startActivity(intent)
        }
    }

    private fun initFilterRcy() {
        // The EditFilter chip opens the dialog; any other chip is removed through the view model,
        // and the chip list changes only via its observer.
        activeTransactionFilterAdapter = ActiveTransactionFilterAdapter { filterType ->
            when (filterType) {
                is FilterTypeTransaction.EditFilter -> {
                    openEditFilter()
                }
                else -> {
                    filterTransactionViewModel.removeFilter(filterType)
                }
            }
        }

        binding.walletTransactionFilterRV.apply {
            // Flexbox wraps the chips onto as many lines as they need.
            layoutManager = FlexboxLayoutManager(context)
            adapter = activeTransactionFilterAdapter
        }
    }

    private fun openEditFilter() {
        // Seeds the dialog with the current filter; showing it on childFragmentManager is what
        // routes its result to the listener in init.
        TransactionFilterFragment.create(
            filterTransactionViewModel.filterField.value
        ).show(childFragmentManager, "TransactionFilterFragment")
    }

    private fun subscribeObserverFilterList() {
        filterTransactionViewModel.filterModelVoucherList.observe(viewLifecycleOwner) {
            activeTransactionFilterAdapter.submitList(it)
        }
        // Called after the observer is attached, so the initial list reaches the adapter.
        filterTransactionViewModel.initialValue()
    }

    private fun subscribeObserverTransactionFilter() {
        filterTransactionViewModel.filterField.observe(viewLifecycleOwner) {
            it?.let {
                loadData(it)
            }
        }
    }

    private fun loadData(filterTransactionField: FilterTransactionField?) {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            binding.walletTransactionsSR.isRefreshing = false
            return
        }
        // Reads the "PARAM_1" extra; if it is absent, null is passed on unchanged.
        val walletId = requireActivity().intent.getStringExtra("PARAM_1")
        walletTransactionViewModel.initPaging(walletId, filterTransactionField)
    }

    private fun subscribeObserverPagingData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a pending submitData when a newer PagingData arrives, e.g.
            // after a filter change.
            walletTransactionViewModel.pagingDataFlow.collectLatest {
                walletTransactionsAdapter.submitData(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            walletTransactionsAdapter.loadStateFlow.collectLatest {
                // Counts as empty only once refresh has finished with zero items, so the message
                // never shows while loading.
                val isEmpty =
                    it.refresh is LoadState.NotLoading && walletTransactionsAdapter.itemCount == 0
                val isLoading = it.source.refresh is LoadState.Loading

                // The first settled load after a pull-to-refresh clears the flag and stops the spinner
                if (isRefreshListenerCalled && !isLoading && binding.walletTransactionsSR.isRefreshing) {
                    isRefreshListenerCalled = false
                    binding.walletTransactionsSR.isRefreshing = false
                } else {
                    // Otherwise the spinner mirrors the source refresh, so loads started by a
                    // filter change or onActiveFrag also show it.
                    binding.walletTransactionsSR.isRefreshing = isLoading
                }

                // With no chips the message says the wallet has no transactions; with chips it
                // says nothing matched the filter.
                if (activeTransactionFilterAdapter.itemCount == 0) {
                    binding.walletTransactionsEmptyTV.text =
                        getString(R.string.wallet_empty_transactions)
                } else {
                    binding.walletTransactionsEmptyTV.text =
                        getString(R.string.wallet_empty_transactions_not_found)
                }

                binding.walletTransactionsEmptyTV.isVisible = isEmpty

                ((it.source.append as? LoadState.Error)
                    ?: (it.source.prepend as? LoadState.Error)
                    ?: (it.append as? LoadState.Error)
                    ?: (it.prepend as? LoadState.Error))?.let {
                    // The first error found in this order: source append, source prepend, combined
                    // append, combined prepend. Refresh errors are not toasted.
                    toast(it.error.message)
                }

                binding.walletTransactionsRV.layoutManager?.let {
                    val layoutManager = (it as? LinearLayoutManager)
                    val position = layoutManager?.findFirstVisibleItemPosition()
                    // Only when the top item is visible does it scroll back to 0, so rows inserted
                    // above stay in view without moving a user who has scrolled down.
                    if (position == 0) {
                        binding.walletTransactionsRV.smoothScrollToPosition(0)
                    }

                }
            }
        }
    }

    /**
     * Shows the divider elevation whenever the list can still scroll up. Exceptions, such as a
     * host that is not a BaseActivity, are caught and printed.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            try {
                (requireActivity() as BaseActivity).showElevation(
                    recyclerView.canScrollVertically(-1),
                    binding.divider
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onActiveFrag() {
        super.onActiveFrag()
        // Reloads with the current filter each time the fragment becomes active, subject to the
        // same connectivity check as loadData.
        loadData(filterTransactionViewModel.filterField.value)
    }

}
