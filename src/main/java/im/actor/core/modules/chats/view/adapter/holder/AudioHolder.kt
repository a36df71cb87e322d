/*
 * Shows a voice note inside a message bubble. The voice view is bound to the chat's peer and the
 * message rid, and the shared base steps then set the state icon, time, edited label, reactions,
 * reply or forward line, bubble colour and badge. The base bindData records the message and sets
 * its side before calling this holder's bindData, so currentMessage and isOut are ready here. A
 * highlight set through setMessageSelectedAsRef is undone by repainting the bubble in its message
 * colour.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.quote.QuoteView
import im.actor.sdk.controllers.media.view.VoiceView

/**
 * A voice note, played in place.
 */
class AudioHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : MessageHolder(adapter, itemView, false) {

    private val bubble: ViewGroup = itemView.findViewById(R.id.bubbleContainer)
    private val voiceView: VoiceView = itemView.findViewById(R.id.voiceView)
    private val time: TextView = itemView.findViewById(R.id.cp_time)
    private val editedLabel: TextView = itemView.findViewById(R.id.editedLabel)
    private val reaction: TextView = itemView.findViewById(R.id.reaction)
    private val stateIcon: AppCompatImageView = itemView.findViewById(R.id.cp_stateIcon)
    private val quote: QuoteView = itemView.findViewById(R.id.quote)
    private val forwardLine: AppCompatImageView = itemView.findViewById(R.id.forwardLine)
    private val forwardTv: TextView = itemView.findViewById(R.id.forwardTv)
    private val badgeContainer: FlexboxLayout = itemView.findViewById(R.id.badgeContainerFBL)

    init {
        // Only the long press goes to the messages screen; taps are left to the voice view.
        voiceView.setOnLongClickListener { commonLongClick(voiceView) }
        onConfigureViewHolder()
    }

    override fun bindData(message: ChatItemModel.MessageModel, readDate: Long, receiveDate: Long, isUpdated: Boolean, messageBadge: View?) {
        voiceView.setVoice(getPeer(), message.rid, false)
        updateState(stateIcon, readDate)
        setTimeAndReactionsAndEditedLabel(time, editedLabel, reaction)
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)
        // Repainting the bubble on each bind clears a highlight left from an earlier message; the
        // base then re-applies it only for highlighted rids.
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
