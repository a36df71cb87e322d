/*
 * Shows a fixed list of tags as coloured cards in a RecyclerView, each opening that tag's settings
 * screen when tapped. onCreateViewHolder inflates a row whose checkbox is hidden and whose font is
 * set once in the holder's init, and onBindViewHolder then fills in the title and colour for the
 * row's position. The click handler reads the tag from items at the holder's current
 * bindingAdapterPosition instead of a captured model, so a recycled holder opens the tag it shows
 * now.
 */
package im.actor.core.modules.project.view.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.TaskTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

class ProjectTagAdapter(
    val activity: Activity,
    val items: List<TagModel>,
) : RecyclerView.Adapter<ProjectTagAdapter.ViewHolder>() {

    inner class ViewHolder(private val viewBinding: TaskTagItemBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        init {
            viewBinding.projectTagTV.typeface = Fonts.light()
            viewBinding.projectTagCB.visibility = View.GONE

            viewBinding.root.setOnClickListener {
                activity.startActivity(
                    ProjectIntents.openSettingsAddTag(
                        activity,
                        items[bindingAdapterPosition].randomId,
                    ),
                )
            }
        }

        fun bind(model: TagModel) {
            viewBinding.projectTagTV.text = model.title
            val parseColor = LayoutUtil.parseColor(model.color)
            viewBinding.projectTagCV.setCardBackgroundColor(parseColor)

            // The title is white on colours that count as dark and black otherwise, so it stays
            // readable on any tag colour.
            if (ActorStyle.isColorDark(parseColor)) {
                viewBinding.projectTagTV.setTextColor(Color.WHITE)
            } else {
                viewBinding.projectTagTV.setTextColor(Color.BLACK)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            TaskTagItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
