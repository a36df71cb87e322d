/*
 * Scrolls to the bottom for a new message that the current user sent, or for one already in the
 * adapter while position zero is the first visible row.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Action to scroll to bottom when new message is going to display
 */
internal class ScrollToBottomAction(
    private val message: ChatItemModel.MessageModel,
    private val fragment: MessagesFragment<*, *>,
) : () -> Unit {

    override fun invoke() {
        if (message.senderId == ActorSDKMessenger.myUid()
            || (fragment.layoutManager.findFirstVisibleItemPosition() == 0
                    && fragment.isMessageExistInAdapter(message.rid))
        ) {
            // Cancels any pending load-complete job before scrolling.
            fragment.onCompleteLoadStateFlowJob?.cancel()
            fragment.scrollToBottom()
        }
    }
}
