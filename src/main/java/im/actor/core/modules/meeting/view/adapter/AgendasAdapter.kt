package im.actor.core.modules.meeting.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.flexbox.FlexboxLayout
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.entity.Agenda
import im.actor.core.modules.meeting.storage.AgendaModel
import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingAgendaItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

/**
 * A meeting's agendas in sort order. With dragEnabled, a long press moves an agenda that is on the
 * server, and the drop gives it a sort key between its new neighbours.
 */
class AgendasAdapter(
    private val peer: Peer,
    private val dragEnabled: Boolean,
    private val onItemClicked: (AgendaModel) -> Unit
) : DragItemAdapter<AgendaModel, AgendasAdapter.ViewHolder>(), DragListView.DragListCallback, DragListView.DragListListener {

    private var allGuestUsers: List<GuestUserModel> = listOf()

    override fun setItemList(itemList: List<AgendaModel>) {
        super.setItemList(itemList.toMutableList())
    }

    /**
     * The group's guest users, by which the rows name their guests.
     */
    fun setAllGuestUsers(guestUsers: List<GuestUserModel>) {
        allGuestUsers = guestUsers
        notifyDataSetChanged()
    }

    override fun getUniqueItemId(position: Int): Long = itemList[position].randomId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(MeetingAgendaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = itemList[position]
        with(holder.binding) {
            meetingAgendaTitleTV.text = model.title
            meetingAgendaDescriptionTV.text = model.description
            if (model.description.isNullOrEmpty()) meetingAgendaDescriptionTV.gone() else meetingAgendaDescriptionTV.visible()
            val duration = model.duration
            if (duration == null || duration == 0) {
                meetingAgendaDurationTV.gone()
            } else {
                meetingAgendaDurationTV.text = LayoutUtil.formatNumber(
                    Formatter.formatDuration(root.context, duration / 60, duration % 60))
                meetingAgendaDurationTV.visible()
            }
            if (model.pending) meetingAgendaPendingIV.visible() else meetingAgendaPendingIV.gone()
            bindAttendees(meetingAgendaMembersFBL, model.memberUserIds, model.guestUserIds, allGuestUsers)
        }
        holder.itemView.setOnClickListener { onItemClicked(model) }
    }

    override fun canDragItemAtPosition(dragPosition: Int): Boolean {
        return dragEnabled && !itemList[dragPosition].pending
    }

    override fun canDropItemAtPosition(dropPosition: Int): Boolean = dragEnabled

    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
    }

    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) {
            return
        }
        val model = itemList[toPosition]
        model.sortKey = sortKeyBetween(itemList.getOrNull(toPosition - 1)?.sortKey, itemList.getOrNull(toPosition + 1)?.sortKey)
        ActorSDKMessenger.messenger().meetingModule.updateAgenda(peer, Agenda.create(model), model.randomId)
    }

    class ViewHolder(val binding: MeetingAgendaItemBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.meetingAgendaMainContainerCV, true)
}

/**
 * A sort key that places an item between the two keys (ascending). At the start it is half the
 * next key, and at the end the current time as a new agenda gets, so later drops beside it find
 * room; only where no room is left does it sit next to the neighbour.
 */
internal fun sortKeyBetween(previous: Long?, next: Long?): Long {
    return when {
        previous == null && next == null -> System.currentTimeMillis()
        previous == null -> minOf(next!! - 1, next / 2)
        next == null -> maxOf(previous + 1, System.currentTimeMillis())
        else -> previous + (next - previous) / 2
    }
}

/**
 * The attendees' names as chips: members by their user, guests by the group's guest users.
 */
internal fun bindAttendees(flex: FlexboxLayout, memberUserIds: List<Int>, guestUserIds: List<Long>, allGuestUsers: List<GuestUserModel>) {
    flex.removeAllViews()
    val names = memberUserIds.mapNotNull { ActorSDKMessenger.users().getOrNull(it.toLong())?.completeName?.get() } +
            guestUserIds.mapNotNull { id -> allGuestUsers.find { it.randomId == id }?.name }
    for (name in names) {
        flex.addView(AppCompatTextView(flex.context).apply {
            text = name
            setPadding(Screen.dp(4f), 0, Screen.dp(4f), 0)
        })
    }
    flex.visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
}
