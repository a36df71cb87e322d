/*
 * Shows a date separator row. At construction the bubble is made full size and the label bold.
 * Each bind formats the item's sortDate and makes the label open the fragment's date picker at
 * that date.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.view.BubbleContainer
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts

class DateHolder(private val adapter: MessagesAdapter, itemView: View) : AbsMessageViewHolder(itemView) {
    /**
     * Stays null until the first bind, so getSortDate returns null before then.
     */
    private var currentItem: ChatItemModel? = null

    init {
        (itemView as BubbleContainer).makeFullSizeBubble()
        itemView.findViewById<AppCompatTextView>(R.id.dateTV).typeface = Fonts.bold()
    }

    override fun bindData(item: ChatItemModel, prev: ChatItemModel?, readDate: Long, receiveDate: Long, messageBadge: View?) {
        currentItem = item
        val dateTV = itemView.findViewById<AppCompatTextView>(R.id.dateTV)

        dateTV.text = ActorSDKMessenger.messenger().formatter.formatDate(item.sortDate)
        dateTV.setOnClickListener {
            adapter.messagesFragment.openDatePicker(item.sortDate)
        }
    }

    /**
     * Nothing is released, and currentItem keeps the last bound item.
     */
    override fun unbind() {

    }

    override fun getSortDate(): Long? {
        return currentItem?.sortDate
    }
}
