package im.actor.core.modules.chats.view.adapter.holder

import android.view.View
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.sdk.R

/**
 * A message of a kind that this version cannot show, on the text layout.
 */
class UnsupportedHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : TextHolder(adapter, itemView, peer) {

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        bindRawText(context.getString(R.string.message_unsupported), readDate, receiveDate, message, false)
        addBadge(badgeContainer, messageBadge, true)
    }
}
