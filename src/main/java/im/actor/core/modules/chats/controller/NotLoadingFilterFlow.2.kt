package im.actor.core.modules.chats.controller

import androidx.paging.CombinedLoadStates

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter loading states so that we can wait until all data loaded
 * */
fun Flow<CombinedLoadStates>.filterNotLoadingStates(): Flow<CombinedLoadStates> =
    object : Flow<CombinedLoadStates> {
        // Each collection wraps its own downstream collector, so the filter keeps no shared state
        // and nothing is buffered between collections.
        override suspend fun collect(collector: FlowCollector<CombinedLoadStates>) {
            this@filterNotLoadingStates.collect(
                NotLoadingFilterCollector(collector)
            )
        }
    }
