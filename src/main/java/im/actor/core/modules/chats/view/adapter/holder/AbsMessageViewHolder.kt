/*
 * Defines the contract for a chat row holder: bind an item with its predecessor, read and receive
 * dates and an optional badge, release it, and report its sort date.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View

import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.runtime.android.view.BindedViewHolder

abstract class AbsMessageViewHolder(itemView: View) : BindedViewHolder(itemView) {

    abstract fun bindData(item: ChatItemModel, prev: ChatItemModel?,
                          readDate: Long, receiveDate: Long,
                          messageBadge: View?)

    abstract fun unbind()

    abstract fun getSortDate(): Long?
}
