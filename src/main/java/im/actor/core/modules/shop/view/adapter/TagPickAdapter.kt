/*
 * Shows tags as a checkable list, each row painted in its tag's color. A tap adds or removes the
 * tag's randomId in selectedTags, a set the caller passes in and keeps a reference to, then
 * redraws that row. The selection lives only in that set and not in the rows, so
 * getSelectedTagModels reads the picks back by filtering items against it.
 */
package im.actor.core.modules.shop.view.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.shop.storage.TagModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.TaskTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

class TagPickAdapter(val activity: Activity, val items: List<TagModel>, val selectedTags: MutableSet<Long>) : RecyclerView.Adapter<TagPickAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: TaskTagItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.projectTagTV.typeface = Fonts.light()
            binding.root.setOnClickListener {
                // The position is read when the row is tapped, not stored at bind time, because a
                // holder is reused for other rows as the list scrolls.
                val model = items[this.bindingAdapterPosition]
                if (selectedTags.contains(model.randomId)) {
                    selectedTags.remove(model.randomId)
                } else {
                    selectedTags.add(model.randomId)
                }
                // Only this row is redrawn, and bind then sets its checkbox from the updated set.
                notifyItemChanged(this.bindingAdapterPosition)
            }
        }
        fun bind(model: TagModel) {
            binding.projectTagTV.text = model.title
            val tagColor = LayoutUtil.parseColor(model.color)
            binding.projectTagCV.setCardBackgroundColor(tagColor)
            // The text color follows the card color: white on a color that ActorStyle.isColorDark
            // judges dark, black otherwise, so the title stays readable.
            if (ActorStyle.isColorDark(tagColor)) {
                binding.projectTagTV.setTextColor(Color.WHITE)
            } else {
                binding.projectTagTV.setTextColor(Color.BLACK)
            }
            // The checkbox is set on every bind because recycled holders would otherwise keep the
            // previous row's state.
            binding.projectTagCB.isChecked = selectedTags.contains(model.randomId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = TaskTagItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Returns the items whose randomId is in the set, in list order. Ids in the set that match no
     * item are left out.
     */
    fun getSelectedTagModels(): List<TagModel> {
        return items.filter { it ->
            selectedTags.contains(it.randomId)
        }
    }
}
