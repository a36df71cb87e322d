/*
 * Shows a service message as a full-width row with only its text, time and badge. It is built with
 * isFullSize true, so onConfigureViewHolder widens the bubble and the base bind never sets a side.
 * Highlighting tints the text view, and removing the highlight clears that view's background.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.Peer
import im.actor.core.entity.content.ServiceContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * A service message (a member joined, the title changed...) across the row.
 */
class ServiceHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : MessageHolder(adapter, itemView, true) {

    private val serviceMessage: TextView = itemView.findViewById(R.id.serviceMessage)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val activityLyt: View = itemView.findViewById(R.id.activity_lyt)
    private val badgeContainer: FlexboxLayout = itemView.findViewById(R.id.badgeContainerFBL)

    init {
        // Only the long press is wired; there is no tap handler.
        serviceMessage.setOnLongClickListener { commonLongClick(serviceMessage) }
        onConfigureViewHolder()
    }

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        // The activity layout is hidden on every bind so that a recycled row does not keep it
        // shown.
        activityLyt.visibility = View.GONE
        serviceMessage.text = (message.content as ServiceContent).compatText
        time.text = ActorSDKMessenger.messenger().formatter.formatTime(message.date)
        addBadge(badgeContainer, messageBadge, true)
    }

    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(serviceMessage)
    }

    override fun removeMessageSelectedAsRef() {
        serviceMessage.background = null
    }
}
