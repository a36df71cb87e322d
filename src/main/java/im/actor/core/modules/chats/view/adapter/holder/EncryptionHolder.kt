/*
 * Shows a fixed encryption notice row whose bubble is made full size and whose label gets a light
 * typeface once, at construction. Binding and unbinding leave the row unchanged.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.view.BubbleContainer
import im.actor.sdk.util.Fonts

class EncryptionHolder(itemView: View) : AbsMessageViewHolder(itemView) {

    init {
        (itemView as BubbleContainer).makeFullSizeBubble()
        itemView.findViewById<AppCompatTextView>(R.id.encryptionTV).typeface = Fonts.light()
    }

    override fun unbind() {
    }

    override fun bindData(item: ChatItemModel, prev: ChatItemModel?, readDate: Long, receiveDate: Long, messageBadge: View?) {

    }

    /**
     * Always returns null, so this row never supplies a date.
     */
    override fun getSortDate(): Nothing? {
        return null
    }
}
