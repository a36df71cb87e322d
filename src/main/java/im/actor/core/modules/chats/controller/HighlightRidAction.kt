/*
 * A no-argument function that, when invoked, highlights the given message by rid, but only if
 * needHighlight is set.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.storage.ChatItemModel

private class HighlightRidAction(
    private val needHighlight: Boolean,
    private val fragment: MessagesFragment<*, *>,
    private val message: ChatItemModel.MessageModel,
) : () -> Unit {
    override fun invoke() {
        if (needHighlight) {

            // Throws if the message has no rid.
            fragment.highlightWithRid(message.rid!!)
        }
    }
}
