/*
 * Exposes a paged stream of wallet transactions for one account, optionally filtered by date
 * range, voucher number and transaction types. Nothing loads until initPaging is called with a
 * non-blank account number. It then builds a Pager whose source fetches pages through the
 * messenger's wallet module, and copies each emitted PagingData into a state flow that starts
 * empty. Consumers read pagingDataFlow, which wraps that state flow with cachedIn on the view
 * model scope. Page keys are item offsets, so each load asks for loadSize records starting after
 * the ones already loaded.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn

import im.actor.core.api.ApiWalletTransaction
import im.actor.core.network.RpcException
import im.actor.sdk.util.ActorSDKMessenger

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class WalletTransactionViewModel: ViewModel() {

    /**
     * Holds the latest PagingData from the Pager; it starts empty so collectors get a value before
     * initPaging runs.
     */
    private var _pagingDataFlow: MutableStateFlow<PagingData<ApiWalletTransaction>> = MutableStateFlow(value = PagingData.empty())

    /**
     * The first load asks for 20 items and later appends ask for 10; an append starts once the
     * user is within 5 items of the end.
     */
    private val pagedListConfig = PagingConfig(
        pageSize = 10,
        enablePlaceholders = false,
        prefetchDistance = 5,
        initialLoadSize = 20
    )

    val pagingDataFlow: Flow<PagingData<ApiWalletTransaction>>
        get() = _pagingDataFlow.cachedIn(viewModelScope)

    fun initPaging(accountNumber: String?, filterVoucherField: FilterTransactionField? = null) {
        viewModelScope.launch {
            // A null or blank account number starts no request and leaves the flow at its current
            // value.
            if(!accountNumber.isNullOrBlank()) {
                // collectLatest keeps this coroutine running for the life of the view model scope
                // and forwards each new PagingData, including those produced by a refresh.
                Pager(config = pagedListConfig, pagingSourceFactory = {
                    TransactionDataSource(
                        accountNumber = accountNumber,
                        filterTransactionField = filterVoucherField
                    )
                }).flow.collectLatest { pagingData ->
                    _pagingDataFlow.value = pagingData
                }
            }
        }
    }

    private inner class TransactionDataSource(val accountNumber: String, private val filterTransactionField: FilterTransactionField? = null) : PagingSource<Long, ApiWalletTransaction>() {
        // Signals that the request callback has stored its result
        private val channel: Channel<Unit> = Channel(Channel.CONFLATED)

        override fun getRefreshKey(state: PagingState<Long, ApiWalletTransaction>): Long? {
            return state.anchorPosition?.let { anchorPosition ->
                val anchorPage = state.closestPageToPosition(anchorPosition)
                // load always sets prevKey to null, so here the key comes from the nearest page's
                // nextKey minus one, or is null, which restarts at offset 0.
                if (anchorPage?.prevKey != null) {
                    anchorPage.prevKey!! + 1
                } else if (anchorPage?.nextKey != null) {
                    anchorPage.nextKey!! - 1
                } else {
                    null
                }
            }
        }

        @Suppress("CheckResult")
        override suspend fun load(params: LoadParams<Long>): LoadResult<Long, ApiWalletTransaction> {
            return try {
                // A null key means the first load, which starts at offset 0.
                val page = params.key ?: 0L
                var loadResult: LoadResult<Long, ApiWalletTransaction>? = null
                ActorSDKMessenger.messenger().moduleContext.walletModule.getWalletTransactionsEx(
                    page,
                    params.loadSize.toLong(),
                    accountNumber,
                    false,
                    true,
                    true,
                    true,
                    startDate = filterTransactionField?.durationFilterModel?.startDate,
                    endDate = filterTransactionField?.durationFilterModel?.endDate,
                    voucherNumber = filterTransactionField?.voucherNumber,
                    transactionTypes = filterTransactionField?.transactionTypeValues ?: listOf()
                )
                    .then { response ->
                        response.let {
                            // A first load at offset 0 that returns 20 items gives nextKey 20; a
                            // following load that returns 10 gives 30.
                            val nextKey = page + it.transactions.size
                            loadResult = LoadResult.Page(data = it.transactions,
                                prevKey = null, // Only paging forward.
                                nextKey = if (nextKey == 0L || it.transactions.size == 0) null else nextKey);
                            channel.trySend(Unit)
                        }
                    }
                    .failure { exception ->
                        exception.printStackTrace()
                        // The error message is the RpcException tag, or null for any other
                        // failure.
                        loadResult =
                            LoadResult.Error(throwable = Throwable((exception as? RpcException)?.tag))
                        channel.trySend(Unit)
                    }

                // Suspends until one of the callbacks stores a result; the conflated channel holds
                // a signal sent before receive runs, so it is not lost.
                channel.receive()
                loadResult ?: LoadResult.Error(throwable = Throwable())
            } catch (exception: Exception) {
                // Exceptions thrown while starting the request or while waiting become an error
                // result instead of propagating into the pager.
                LoadResult.Error(throwable = exception)
            }
        }
    }
}
