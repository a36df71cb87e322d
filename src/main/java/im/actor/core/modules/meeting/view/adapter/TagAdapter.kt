/*
 * Borrows MeetingItemTagAdapter's view holders. tagRows only creates them, while the binding and
 * the click handling are done here, so tag rows look the same as in the meetings list. setTags
 * swaps the list and rebinds every row.
 */
package im.actor.core.modules.meeting.view.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.core.modules.meeting.util.MeetingIntents

/**
 * The group's tags in the tags settings, drawn as the meetings list draws them; a tap opens the
 * tag's form.
 */
class TagAdapter(private val activity: Activity) : RecyclerView.Adapter<MeetingItemTagAdapter.ViewHolder>() {

    /**
     * Never given any tags; only its onCreateViewHolder is used.
     */
    private val tagRows = MeetingItemTagAdapter()
    private var tags: List<TagModel> = listOf()

    fun setTags(tags: List<TagModel>) {
        this.tags = tags
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingItemTagAdapter.ViewHolder {
        return tagRows.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: MeetingItemTagAdapter.ViewHolder, position: Int) {
        val model = tags[position]
        holder.bind(model)
        holder.itemView.setOnClickListener {
            // The tag's randomId goes into the form's intent.
            activity.startActivity(MeetingIntents.openSettingsAddTag(activity, model.randomId))
        }
    }
}
