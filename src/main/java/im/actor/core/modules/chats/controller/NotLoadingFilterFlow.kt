/*
 * Filters a paging load-state flow down to states where refresh, prepend and append are
 * NotLoading, both combined and at the source, so a collector can wait until loading has settled.
 * The class makes this check in an anonymous collector. The extension function instead wraps the
 * downstream collector in NotLoadingFilterCollector.
 */
package im.actor.core.modules.chats.controller

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the load states in which nothing is loading anymore
class NotLoadingFilterFlow(private val flow: Flow<CombinedLoadStates>) :
    Flow<CombinedLoadStates> {

    override suspend fun collect(collector: FlowCollector<CombinedLoadStates>) {
        return flow.collect(object : FlowCollector<CombinedLoadStates> {
            override suspend fun emit(value: CombinedLoadStates) {
                // A Loading or Error value in any of the six fields drops the state. For example,
                // append Loading with the other five NotLoading emits nothing.
                if (
                    value.refresh is LoadState.NotLoading
                    && value.prepend is LoadState.NotLoading
                    && value.append is LoadState.NotLoading
                    && value.source.refresh is LoadState.NotLoading
                    && value.source.prepend is LoadState.NotLoading
                    && value.source.append is LoadState.NotLoading
                ) {
                    collector.emit(value)
                }
            }
        })
    }
}

/**
 * Filter loading states so that we can wait until all data loaded
 * */
fun Flow<CombinedLoadStates>.filterNotLoadingStates(): Flow<CombinedLoadStates> =
    object : Flow<CombinedLoadStates> {
        override suspend fun collect(collector: FlowCollector<CombinedLoadStates>) {
            // The flow is cold, so every collect call collects the upstream flow again.
            this@filterNotLoadingStates.collect(
                NotLoadingFilterCollector(collector)
            )
        }
    }
