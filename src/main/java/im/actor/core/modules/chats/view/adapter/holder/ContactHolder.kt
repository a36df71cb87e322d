/*
 * Shows a shared contact in a bubble, with the name on top and, below it, the phones followed by
 * the emails, one per line. Tap and long press both go through the base's commonClick and
 * commonLongClick to the messages screen. The rest of the row uses the shared base steps for
 * state, time, reactions, reply or forward line, colour and badge, with no edited label.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.Peer
import im.actor.core.entity.content.ContactContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.quote.QuoteView

/**
 * A shared contact: its name over its phones and emails.
 */
class ContactHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : MessageHolder(adapter, itemView, false) {

    private val bubble: ViewGroup = itemView.findViewById(R.id.fl_bubble)
    private val name: TextView = itemView.findViewById(R.id.tv_name)
    private val text: TextView = itemView.findViewById(R.id.tv_text)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val reaction: TextView = itemView.findViewById(R.id.reaction)
    private val stateIcon: AppCompatImageView = itemView.findViewById(R.id.stateIcon)
    private val quote: QuoteView = itemView.findViewById(R.id.quote)
    private val forwardLine: AppCompatImageView = itemView.findViewById(R.id.forwardLine)
    private val forwardTv: TextView = itemView.findViewById(R.id.forwardTv)
    private val badgeContainer: FlexboxLayout = itemView.findViewById(R.id.badgeContainerFBL)

    init {
        bubble.setOnClickListener { commonClick(bubble) }
        bubble.setOnLongClickListener { commonLongClick(bubble) }
        onConfigureViewHolder()
    }

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        // The cast expects contact content; any other content type makes it throw.
        val content = message.content as ContactContent
        name.text = content.name
        // Phones come first: two phones and one email give three lines, and with neither the text
        // is empty.
        text.text = (content.phones + content.emails).joinToString("\n")
        updateState(stateIcon, readDate)
        // This layout has no edited label, so null makes the base step skip that part.
        setTimeAndReactionsAndEditedLabel(time, null, reaction)
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)
        setBubble(bubble, messageColor)
        addBadge(badgeContainer, messageBadge, true)
    }

    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(bubble)
    }

    override fun removeMessageSelectedAsRef() {
        setBubble(bubble, messageColor)
    }
}
