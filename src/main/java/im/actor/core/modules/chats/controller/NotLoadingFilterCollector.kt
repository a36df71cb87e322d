/*
 * Passes a paging load-state update downstream only when nothing is loading, so a collector can
 * wait until all data has loaded. Each update is checked at three levels: the combined states, the
 * paging source and the remote mediator. An update is dropped if any of their refresh, prepend or
 * append states is Loading or Error.
 */
package im.actor.core.modules.chats.controller

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter loading states so that we can wait until all data loaded
 * */
internal class NotLoadingFilterCollector(
    private val collector: FlowCollector<CombinedLoadStates>,
) : FlowCollector<CombinedLoadStates> {
    override suspend fun emit(value: CombinedLoadStates) {
        val cumulativeLoadStatesNotModel = value.refresh is LoadState.NotLoading
                && value.prepend is LoadState.NotLoading
                && value.append is LoadState.NotLoading
        val cumulativeLoadStatesPagingSource = value.source.refresh is LoadState.NotLoading
                && value.source.prepend is LoadState.NotLoading
                && value.source.append is LoadState.NotLoading
        val cumulativeLoadStatesRemoteMediator = value.mediator?.refresh is LoadState.NotLoading
                && value.mediator?.prepend is LoadState.NotLoading
                && value.mediator?.append is LoadState.NotLoading

        if (cumulativeLoadStatesNotModel
            && cumulativeLoadStatesPagingSource
            && cumulativeLoadStatesRemoteMediator
        ) {
            // Forwards the update unchanged; dropped updates are never buffered or replayed later.
            collector.emit(value)
        }
    }
}
