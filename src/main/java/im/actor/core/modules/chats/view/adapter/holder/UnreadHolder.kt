/*
 * Shows the fixed "new messages" label as a full-width bubble. Binding only keeps the item's sort
 * date, which getSortDate then returns.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.view.BubbleContainer

/**
 * The line above the first unread message.
 */
class UnreadHolder(itemView: View) : AbsMessageViewHolder(itemView) {

    /**
     * Stays null until the first bind.
     */
    private var sortDate: Long? = null

    init {
        (itemView as BubbleContainer).makeFullSizeBubble()
        itemView.findViewById<AppCompatTextView>(R.id.unreadTV).setText(R.string.chat_new_messages)
    }

    override fun bindData(item: ChatItemModel, prev: ChatItemModel?, readDate: Long, receiveDate: Long, messageBadge: View?) {
        sortDate = item.sortDate
    }

    /**
     * Nothing to release, since the label is set only once, in init.
     */
    override fun unbind() {
    }

    override fun getSortDate(): Long? = sortDate
}
