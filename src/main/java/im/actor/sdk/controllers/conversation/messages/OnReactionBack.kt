/*
 * Notified with the message when the reaction list's back button is pressed.
 */
package im.actor.sdk.controllers.conversation.messages

import im.actor.core.modules.chats.storage.ChatItemModel

interface OnReactionBack {
    fun onReactionBack(message: ChatItemModel.MessageModel)
}
