/*
 * When invoked, highlights the target message by its rid, then binds the fragment's last message
 * for scrolling to bottom.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.storage.ChatItemModel

private class HighlightAndBindLastMessageAction(
    private val fragment: MessagesFragment<*, *>,
    private val messageToScroll: ChatItemModel.MessageModel,
) : () -> Unit {

    override fun invoke() {
        fragment.highlightWithRid(messageToScroll.rid)
        fragment.bindLastMessageForScrollToBottom()
    }
}
