/*
 * Shows one work-group time record in a chat bubble: the day, the entrance and exit times, the
 * other time, the net time and the description. bindData fills these views from the message's
 * TimeTrackContent and then runs the shared MessageHolder steps for read state, time and
 * reactions, forward and reply, bubble colour and badge. A tap opens the record screen with the
 * message's rid and raw JSON.
 */
package im.actor.core.modules.chats.view.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TimeTrackContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.view.adapter.MessagesAdapter
import im.actor.core.modules.workgroup.util.WorkgroupIntents
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.quote.QuoteView
import im.actor.sdk.util.ActorSDKMessenger

/**
 * A time record of a work group: the day, entrance and exit, other time, the net time worked and
 * the description.
 */
class TimeTrackHolder(adapter: MessagesAdapter, itemView: View, peer: Peer) : MessageHolder(adapter, itemView, false) {

    private val bubble: ViewGroup = itemView.findViewById(R.id.fl_bubble)
    private val dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
    private val entranceTextView: TextView = itemView.findViewById(R.id.entranceTextView)
    private val exitTextView: TextView = itemView.findViewById(R.id.exitTextView)
    private val miscellaneousTextView: TextView = itemView.findViewById(R.id.miscellaneousTextView)
    private val netTimeTrackText: TextView = itemView.findViewById(R.id.net_time_track_text)
    private val descriptionTextView: TextView = itemView.findViewById(R.id.descriptionTextView)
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
        // Content of any other type throws ClassCastException here, so only time-track messages
        // may reach this holder.
        val content = message.content as TimeTrackContent
        val formatter = ActorSDKMessenger.messenger().formatter
        dateTextView.text = formatter.formatDate(content.startDate)
        entranceTextView.text = formatter.formatTime(content.startDate)
        exitTextView.text = formatter.formatTime(content.endDate)
        // the other time is in minutes
        miscellaneousTextView.text = formatter.formatDuration(content.miscellaneousDuration * 60)
        // The dates are in milliseconds and the durations in seconds. For example, 09:00 to 17:30
        // is 30,600,000 ms, which gives 30,600 s; 30 minutes of other time are 1,800 s, so net is
        // 28,800 s, or 8 hours.
        val net = ((content.endDate - content.startDate) / 1000).toInt() - content.miscellaneousDuration * 60
        // Net goes below zero when the other time is longer than the span, or when the exit is
        // before the entrance; it is then shown as zero.
        netTimeTrackText.text = formatter.formatDuration(maxOf(net, 0))
        descriptionTextView.text = content.description
        // Null and empty descriptions are both hidden. The view is shown again on the next bind,
        // because holders are reused.
        descriptionTextView.visibility = if (content.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        updateState(stateIcon, readDate)
        setTimeAndReactionsAndEditedLabel(time, null, reaction)
        manageForwardAndReply(quote, forwardLine, forwardTv, message.quote)
        // The same call is repeated by removeMessageSelectedAsRef, so both leave the bubble in the
        // same state.
        setBubble(bubble, messageColor)
        addBadge(badgeContainer, messageBadge, true)
    }

    /**
     * A tap opens the record: its sender edits or deletes it there.
     */
    override fun onClick(currentMessage: ChatItemModel.MessageModel) {
        // The fragment may already be detached, and then the tap is ignored.
        val activity = adapter.messagesFragment.activity ?: return
        // The raw JSON is passed along, so the screen receives the whole record and not just its
        // id.
        activity.startActivity(WorkgroupIntents.openTimeTrack(activity, currentMessage.rid, (currentMessage.content as TimeTrackContent).rawJson))
    }

    override fun setMessageSelectedAsRef() {
        setMessageSelectedAsRef(bubble)
    }

    /**
     * Removing the reference highlight repaints the bubble with the normal message colour, as
     * bindData does.
     */
    override fun removeMessageSelectedAsRef() {
        setBubble(bubble, messageColor)
    }
}
