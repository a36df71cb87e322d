package im.actor.core.modules.chats.controller

import androidx.paging.CombinedLoadStates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Collector that calls onComplete for each collected load state while the scope is active
 */
private class LoadCompleteCollector(
    private val scope: CoroutineScope,
    private val onComplete: () -> Unit,
) {

    suspend operator fun invoke(states: CombinedLoadStates) {
        scope.apply {
            if (isActive) {
                // The states are never inspected, so every emission runs the callback, whether
                // loading or not.
                onComplete()
            }
        }

    }
}
