/*
 * Pages one wallet account's vouchers from the wallet module into a flow that a list screen can
 * collect. initPaging builds a Pager whose VoucherDataSource turns each offset key into a
 * callback-based voucher request and wraps the reply as a page. collectLatest copies every
 * PagingData it emits into a state flow, which the getter exposes. Until initPaging runs with a
 * non-blank account number, collectors see only an empty PagingData.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.Pager
import androidx.paging.cachedIn

import im.actor.core.api.ApiVoucherItem
import im.actor.core.network.RpcException
import im.actor.sdk.util.ActorSDKMessenger

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class WalletVoucherViewModel : ViewModel() {

    private val pagedListConfig = PagingConfig(
        pageSize = 10,
        prefetchDistance = 5,
        enablePlaceholders = false,
        initialLoadSize = 20
    )


    private val _pagingDataFlow = MutableStateFlow<PagingData<ApiVoucherItem>>(PagingData.empty())
    /**
     * Each read of this property calls cachedIn again on the state flow, scoped to viewModelScope.
     */
    val pagingDataFlow: Flow<PagingData<ApiVoucherItem>>
        get() = _pagingDataFlow.cachedIn(viewModelScope)

    fun initPaging(accountNumber: String?, filterVoucherField: FilterVoucherField? = null) {
        viewModelScope.launch {
            // A null or blank account number launches nothing, so the previous paging data stays
            // in place.
            if (!accountNumber.isNullOrBlank()) {
                val newFlow = Pager(
                    config = pagedListConfig,
                    pagingSourceFactory = { VoucherDataSource(accountNumber, filterVoucherField) }
                ).flow
                // This collection keeps running until viewModelScope is cancelled.
                newFlow.collectLatest {
                    _pagingDataFlow.value = it
                }
            }
        }
    }

    inner class VoucherDataSource(
        val accountNumber: String,
        private val filterVoucherField: FilterVoucherField? = null
    ) : PagingSource<Long, ApiVoucherItem>() {

        /**
         * Buffered channel that lets the suspending load wait for the callback-based request;
         * each callback sends one signal.
         */
        private val channel = Channel<Unit>(Channel.UNLIMITED)

        override fun getRefreshKey(state: PagingState<Long, ApiVoucherItem>): Long? {
            // prevKey is always null here, so a refresh starts again at offset 0.
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1) ?: 0L
            }
        }

        override suspend fun load(params: LoadParams<Long>): LoadResult<Long, ApiVoucherItem> = try {
            val key = params.key ?: 0L
            var result: LoadResult<Long, ApiVoucherItem>? = null
            // The first load asks for 20 items and later appends ask for 10, following
            // initialLoadSize and pageSize.
            ActorSDKMessenger.messenger().moduleContext.walletModule.getVouchers(
                key,
                params.loadSize.toLong(),
                filterVoucherField?.reference,
                filterVoucherField?.name,
                filterVoucherField?.durationFilterModel?.startDate,
                filterVoucherField?.durationFilterModel?.endDate,
                accountNumber
            ).then {
                // The key is an item offset: key 20 with 10 vouchers returned gives a next key of
                // 30, while an empty reply gives null and ends appending.
                val nextKey = key + it.vouchers.size
                val finalNextKey = if (nextKey == 0L || it.vouchers.size == 0) null else nextKey
                result = LoadResult.Page(
                    data = it.vouchers,
                    prevKey = null,
                    nextKey = finalNextKey
                )
                channel.trySend(Unit)
            }.failure {
                it.printStackTrace()
                // The error message is the RpcException tag, or null for any other failure type.
                result = LoadResult.Error(Throwable((it as? RpcException)?.tag))
                channel.trySend(Unit)
            }
            // Suspend until one of the request callbacks signals completion
            channel.receive()
            // Both callbacks set result before signalling, so this fallback only covers a signal
            // that arrives without a result.
            result ?: LoadResult.Error(Throwable())
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
