package im.actor.core.modules.chats.view.adapter

import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.holder.AbsMessageViewHolder

/**
 * Chooses the chat items that one kind of holder shows, and creates that holder.
 */
interface BubbleLayouter {
    fun isMatch(item: ChatItemModel): Boolean
    fun onCreateViewHolder(adapter: MessagesAdapter, root: ViewGroup, peer: Peer): AbsMessageViewHolder
}
