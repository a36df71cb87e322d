package im.actor.core.modules.chats.controller

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Collector that calls onComplete for each collected load state in which refresh and append have finished loading, while the scope is active
 */
private class LoadCompleteCollector(
    private val scope: CoroutineScope,
    private val onComplete: () -> Unit,
) {

    suspend operator fun invoke(states: CombinedLoadStates) {
        scope.apply {
            if (isActive &&
                states.refresh is LoadState.NotLoading &&
                states.append is LoadState.NotLoading
            ) {
                // Only emissions in which refresh and append are no longer loading run the callback.
                onComplete()
            }
        }

    }
}
