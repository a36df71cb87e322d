/*
 * Exposes a paged list of wallet transactions filtered by account and reference, plus a one-shot
 * signal telling the screen to fetch the voucher. initPaging builds a Pager whose
 * TransactionDataSource queries the wallet module, and each PagingData it emits is pushed into a
 * state flow that screens read through getPagingDataFlow. The voucher signal fires once on
 * construction and again on each refreshRequestGetVoucher call.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import im.actor.core.api.ApiWalletTransaction
import im.actor.core.api.rpc.ResponseWalletTransactionsEx
import im.actor.core.modules.wallet.util.Event
import im.actor.runtime.Log
import im.actor.sdk.util.ActorSDKMessenger.messenger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class VoucherDetailViewModel : ViewModel() {

    private val _shouldGetVoucher = MutableLiveData<Event<Boolean>>()

    /**
     * Initializers run in declaration order, so this block must stay below _shouldGetVoucher or it
     * would write to a null field.
     */
    init {
        refreshRequestGetVoucher()
    }

    private val _pagingDataFlow = MutableStateFlow<PagingData<ApiWalletTransaction>>(PagingData.empty())
    fun getPagingDataFlow(): Flow<PagingData<ApiWalletTransaction>> =
            _pagingDataFlow.cachedIn(viewModelScope)

    private val pagedListConfig = PagingConfig(
            pageSize = 10,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 20
    )

    fun refreshRequestGetVoucher() {
        // Uses setValue, so callers must be on the main thread.
        _shouldGetVoucher.value = Event.dataEvent(true)
    }

    fun initPaging(accountNumber: String?, reference: String) {
        viewModelScope.launch {
            // With no usable account, nothing is collected and the flow keeps its last value,
            // initially empty.
            if (accountNumber == null || accountNumber.isBlank()) {
                return@launch
            }
            Pager(pagedListConfig) {
                TransactionDataSource(accountNumber, reference)
            }.flow
                    .collectLatest { pagedList -> _pagingDataFlow.value = pagedList }
        }
    }

    fun getShouldGetVoucher(): MutableLiveData<Event<Boolean>> {
        return _shouldGetVoucher
    }

    inner class TransactionDataSource(val accountNumber: String, val reference: String) : PagingSource<Long, ApiWalletTransaction>() {
        // Wakes the suspended load once the wallet request has finished
        private val channel = Channel<Unit>(Channel.CONFLATED)

        override fun getRefreshKey(state: PagingState<Long, ApiWalletTransaction>): Long? {
            val anchorPosition = state.anchorPosition ?: return null
            val page = state.closestPageToPosition(anchorPosition) ?: return null
            // Pages from load never set a previous key, so this returns 0 and a refresh restarts
            // from the first item.
            return page.prevKey?.plus(1) ?: 0L
        }

        override suspend fun load(params: LoadParams<Long>): LoadResult<Long, ApiWalletTransaction> {
            return try {
                // Keys are item offsets, starting at 0 for the first load.
                val key = params.key ?: 0L
                var loadResult: LoadResult<Long, ApiWalletTransaction>? = null
                Log.d("voucherDetail", "load=$key")
                messenger().moduleContext.walletModule.getWalletTransactionsEx(key, params.loadSize.toLong(), accountNumber,
                        false, true, true, true, null, null,
                        reference, listOf()).then { res: ResponseWalletTransactionsEx ->
                    val itemSize = res.transactions.size.toLong()
                    // Example: key 20 with 10 items gives next key 30; an empty page gives null,
                    // which ends paging.
                    var newKey: Long? = key + itemSize
                    if (newKey == 0L || itemSize == 0L)
                        newKey = null
                    loadResult = LoadResult.Page(res.transactions, null, newKey)
                    channel.trySend(Unit)
                }.failure { ex: Exception ->
                    ex.printStackTrace()
                    channel.trySend(Unit)
                }
                // Suspends until either callback fires; the conflated channel keeps a signal sent
                // before this receive.
                channel.receive()
                // A failed request leaves loadResult null, so it becomes an error result.
                loadResult ?: LoadResult.Error(Throwable())
            } catch (e: Exception) {
                LoadResult.Error(e)
            }
        }

    }
}
