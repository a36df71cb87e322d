/*
 * Lists TagModel rows using view holders from a MeetingItemTagAdapter and, when enableAdd is set,
 * adds a plus row after them. Clicks go to TagsEvents: a tag row reports its own tag, and the plus
 * row hands over the whole items list.
 */
package im.actor.core.modules.meeting.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.sdk.databinding.AdapterMemberPlusBinding

/**
 * A meeting's tags, drawn as the meetings list draws them, and with enableAdd a trailing plus row
 * that asks events to add tags.
 */
class MeetingTagAdapter(
    val items: MutableList<TagModel>,
    private val events: TagsEvents,
    private val enableAdd: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tagRows = MeetingItemTagAdapter()

    /**
     * Example: three tags with enableAdd give four rows, and position 3 has view type 1, the plus
     * row.
     */
    override fun getItemCount(): Int = if (enableAdd) items.size + 1 else items.size

    override fun getItemViewType(position: Int): Int = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return tagRows.onCreateViewHolder(parent, viewType)
        }
        val binding = AdapterMemberPlusBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return object : RecyclerView.ViewHolder(binding.root) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class, not the position, picks the binding, so only holders made by tagRows
        // read from items.
        if (holder is MeetingItemTagAdapter.ViewHolder) {
            val model = items[position]
            holder.bind(model)
            holder.itemView.setOnClickListener { events.onTagClick(model) }
        } else {
            holder.itemView.setOnClickListener { events.addTag(items) }
        }
    }

    interface TagsEvents {
        fun addTag(selectedTag: MutableList<TagModel>)
        fun onTagClick(model: TagModel)
    }
}
