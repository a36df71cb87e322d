/*
 * Binds each row from a MeetingModel plus two lookup lists, the group's tags and its guest users,
 * which the screen hands in through separate setters. Any setter rebinds every row. A meeting's
 * tags are found by matching its tag ids against the randomId of allTags, so a row shows none of
 * them until setAllTags has run. Each row with tags gets a new flex-wrapped nested list, and its
 * ViewHolder passes that list's touches on to the row.
 */
package im.actor.core.modules.meeting.view.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.sdk.databinding.MeetingItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

/**
 * The meetings list: title, date and time, status, tags and attendees of each meeting. A tap hands
 * the meeting to onClick.
 */
class MeetingsAdapter(
    private val onClick: (MeetingModel) -> Unit
) : RecyclerView.Adapter<MeetingsAdapter.ViewHolder>() {

    private var items: List<MeetingModel> = listOf()
    private var allTags: List<TagModel> = listOf()
    /**
     * Handed to bindAttendees together with each meeting's member ids and guest ids.
     */
    private var allGuestUsers: List<GuestUserModel> = listOf()

    fun setItems(items: List<MeetingModel>) {
        this.items = items
        // Nothing is diffed, so every row is rebound.
        notifyDataSetChanged()
    }

    /**
     * The group's tags, by which the rows show their meetings' tags.
     */
    fun setAllTags(tags: List<TagModel>) {
        allTags = tags
        notifyDataSetChanged()
    }

    fun setAllGuestUsers(guestUsers: List<GuestUserModel>) {
        allGuestUsers = guestUsers
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(MeetingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]
        with(holder.binding) {
            meetingItemTitleTV.text = model.title
            val date = model.date
            if (date == null) {
                meetingItemDateTV.gone()
                meetingItemTimeTV.gone()
            } else {
                val formatter = ActorSDKMessenger.messenger().formatter
                meetingItemDateTV.text = LayoutUtil.formatNumber(formatter.formatDateFull(date))
                meetingItemTimeTV.text = LayoutUtil.formatNumber(formatter.formatTime(date))
                // visible() is needed again because a recycled holder may come from a meeting with
                // no date, which hid both views.
                meetingItemDateTV.visible()
                meetingItemTimeTV.visible()
            }
            meetingItemStatusIV.setImageResource(Meeting.Status.getIconId(Meeting.Status.parse(model.status)))
            // The badge is hidden on every row of this list.
            meetingItemBadgeTV.gone()
            // Keeps the meeting's order and drops ids with no loaded tag: tagIds [5, 9, 7] with
            // tags 5 and 7 loaded gives [5, 7].
            val tags = model.tagIds.mapNotNull { id -> allTags.find { it.randomId == id } }
            if (tags.isEmpty()) {
                meetingItemTagContainer.gone()
            } else {
                // The layout manager and the adapter are made anew on each bind, so a recycled row
                // never keeps the previous meeting's tags.
                meetingItemTagContainer.layoutManager = FlexboxLayoutManager(root.context)
                meetingItemTagContainer.adapter = MeetingItemTagAdapter().apply { setTags(tags) }
                meetingItemTagContainer.visible()
            }
            bindAttendees(meetingItemMemberFlex, model.memberUserIds, model.guestUserIds, allGuestUsers)
            // Set on every bind, so the listener captures this position's model and not one from
            // the holder's earlier use.
            root.setOnClickListener { onClick(model) }
        }
    }

    class ViewHolder(val binding: MeetingItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // A finger on the tags touches the row, which opens the meeting: the tag list would
            // take the touch.
            binding.meetingItemTagContainer.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                // Returning true sends the whole gesture to onTouchEvent, so the tag items get
                // none of it.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = true
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) { binding.root.onTouchEvent(e) }
            })
        }
    }
}
