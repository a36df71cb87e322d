package im.actor.sdk.controllers.conversation.view

import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel

/**
 * The taps on a ChatHeaderView: its close button and its message.
 */
interface CallBacks {

    fun onCloseClicked(peer: Peer, message: ChatItemModel.MessageModel?)

    fun onContentClick(peer: Peer, message: ChatItemModel.MessageModel?)
}
