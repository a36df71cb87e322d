/*
 * Receives close taps and content taps on a pinned message, each with its chat peer and message.
 */
package im.actor.sdk.controllers.conversation.pin

import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel

interface PinnedCallBacks {
    fun onCloseClicked(peer: Peer, message: ChatItemModel.MessageModel)
    fun onContentClick(peer: Peer, message: ChatItemModel.MessageModel)
}
