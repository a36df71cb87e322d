/*
 * Binds DecisionModel rows for a list that can be sorted by dragging. onBindViewHolder fills the
 * title, description, status, date, pending icon and attendee chips, using the shared
 * bindAttendees for the chips. setAllGuestUsers rebinds every row when guest names change. The
 * drag callbacks decide which rows may move, and onItemDragEnded computes the moved row's new sort
 * key with sortKeyBetween and sends the decision again through the meeting module.
 */
package im.actor.core.modules.meeting.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.entity.Decision
import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingDecisionItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

/**
 * Decisions in sort order, with their status, date and attendees. With dragEnabled, a long press
 * moves a decision that is on the server, and the drop gives it a sort key between its new
 * neighbours.
 */
class DecisionsAdapter(
    private val peer: Peer,
    private val dragEnabled: Boolean,
    private val onItemClicked: (DecisionModel) -> Unit
) : DragItemAdapter<DecisionModel, DecisionsAdapter.ViewHolder>(), DragListView.DragListCallback, DragListView.DragListListener {

    private var allGuestUsers: List<GuestUserModel> = listOf()

    /**
     * The adapter is given a mutable copy, so moves inside the adapter leave the caller's list
     * unchanged.
     */
    override fun setItemList(itemList: List<DecisionModel>) {
        super.setItemList(itemList.toMutableList())
    }

    /**
     * The group's guest users, by which the rows name their guests.
     */
    fun setAllGuestUsers(guestUsers: List<GuestUserModel>) {
        allGuestUsers = guestUsers
        notifyDataSetChanged()
    }

    /**
     * The random id is the row's stable id across rebinds and moves.
     */
    override fun getUniqueItemId(position: Int): Long = itemList[position].randomId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(MeetingDecisionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = itemList[position]
        with(holder.binding) {
            meetingDecisionTitleTV.text = model.title
            meetingDecisionDescriptionTV.text = model.description
            if (model.description.isNullOrEmpty()) meetingDecisionDescriptionTV.gone() else meetingDecisionDescriptionTV.visible()
            // The stored status number is turned back into its enum, which supplies both the label
            // and its colour.
            val status = Decision.Status.parse(model.status)
            meetingDecisionStatusTV.text = Decision.Status.getTitle(root.context, status)
            meetingDecisionStatusTV.setTextColor(getColorCompat(root.context, Decision.Status.getStatusTextColor(status)))
            val date = model.date
            if (date == null) {
                meetingDecisionDateTV.gone()
            } else {
                meetingDecisionDateTV.text = LayoutUtil.formatNumber(ActorSDKMessenger.messenger().formatter.formatDateAndTimeFull(date))
                meetingDecisionDateTV.visible()
            }
            if (model.pending) meetingDecisionPendingIV.visible() else meetingDecisionPendingIV.gone()
            bindAttendees(meetingDecisionMembersFBL, model.memberUserIds, model.guestUserIds, allGuestUsers)
        }
        holder.itemView.setOnClickListener { onItemClicked(model) }
    }

    override fun canDragItemAtPosition(dragPosition: Int): Boolean {
        // With dragging enabled, pending rows still cannot be picked up, because they are not yet
        // on the server.
        return dragEnabled && !itemList[dragPosition].pending
    }

    override fun canDropItemAtPosition(dropPosition: Int): Boolean = dragEnabled

    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
    }

    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        // A drop at the row's own position changes nothing and sends nothing.
        if (fromPosition == toPosition) {
            return
        }
        val model = itemList[toPosition]
        // itemList is already in its new order, so the neighbours are read around toPosition.
        // Examples: between keys 100 and 200 the new key is 150; in first place before key 200 it
        // is min(199, 100) = 100; in last place after key 1000 it is the current time, or 1001 if
        // that is larger.
        model.sortKey = sortKeyBetween(itemList.getOrNull(toPosition - 1)?.sortKey, itemList.getOrNull(toPosition + 1)?.sortKey)
        ActorSDKMessenger.messenger().meetingModule.updateDecision(peer, Decision.create(model), model.randomId)
    }

    class ViewHolder(val binding: MeetingDecisionItemBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.meetingDecisionMainContainerCV, true)
}
