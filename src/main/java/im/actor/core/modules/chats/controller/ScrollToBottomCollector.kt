/*
 * For each emitted last message it toggles stack-from-end, records a changed message on the
 * fragment and queues a ScrollToBottomAction through onLoadComplete.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.storage.ChatItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Collector that tracks the last message and schedules a scroll to bottom once loading completes.
 */
private class ScrollToBottomCollector(
    private val scope: CoroutineScope,
    private val fragment: MessagesFragment<*, *>,
) {

    suspend operator fun invoke(model: ChatItemModel.MessageModel?) {
        if (scope.isActive) {
            // No message means stacking from the end, and any message turns it off.
            fragment.layoutManager.setStackFromEnd(model == null)
            // The same rid again schedules nothing, and a switch to null clears lastMessage and
            // stops.
            if (fragment.lastMessage?.rid != model?.rid) {
                fragment.lastMessage = model
                if (fragment.lastMessage == null) return
                fragment.onLoadComplete(
                    ScrollToBottomAction(
                        message = model!!,
                        fragment = fragment
                    )
                )
            }
        }
    }
}
