package im.actor.sdk.controllers.conversation.messages.content.preprocessor

import android.content.Context

import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.TextContent
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel

/**
 * Prepares the messages of a list of one peer for their rows: a text, or a document's caption,
 * becomes PreprocessedTextData (with its markdown and links) once per message.
 */
class ChatListProcessor(val peer: Peer, private val context: Context) {

    fun process(message: MessageModel): MessageModel {
        if (message.preprocessedData == null) {
            val text = when (val content = message.content) {
                is TextContent -> content.text
                is DocumentContent -> content.caption?.text
                else -> null
            }
            if (text != null) {
                message.preprocessedData = PreprocessedTextData.process(context, text)
            }
        }
        return message
    }
}
