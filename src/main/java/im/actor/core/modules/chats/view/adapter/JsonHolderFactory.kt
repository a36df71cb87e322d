/*
 * A stateless function object that builds a JsonHolder from the adapter, parent view and peer,
 * matching the three-argument holder creator shape.
 */
package im.actor.core.modules.chats.view.adapter

import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.view.adapter.holder.AbsMessageViewHolder
import im.actor.core.modules.chats.view.adapter.holder.JsonHolder

internal object JsonHolderFactory : (MessagesAdapter, ViewGroup, Peer) -> AbsMessageViewHolder {
    override fun invoke(adapter: MessagesAdapter, itemView: ViewGroup, peer: Peer): AbsMessageViewHolder {
        return JsonHolder(adapter, itemView, peer)
    }
}
