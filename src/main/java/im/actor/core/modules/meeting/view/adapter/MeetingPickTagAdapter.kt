/*
 * Shows tags as colored cards, each with a checkbox, and keeps the ids of checked tags in
 * selectedTags, a set the caller passes in and can read directly. Tapping a row toggles its
 * checkbox. The checkbox listener then adds or removes that tag's randomId and rebinds the row.
 * getSelectedTagModels turns the id set back into tag models.
 */
package im.actor.core.modules.meeting.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.AdapterTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.visible

class MeetingPickTagAdapter(private val items: MutableList<TagModel>, val selectedTags: MutableSet<Long>) :
    RecyclerView.Adapter<MeetingPickTagAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: AdapterTagItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.tagTitleTV.typeface = Fonts.light()
            // Clicks anywhere on the row go through the checkbox, so selection changes are handled
            // only by the checkbox listener set in bind.
            binding.root.setOnClickListener { binding.tagCheckedBoxCB.toggle() }
        }

        fun bind(model: TagModel) {
            binding.tagTitleTV.text = model.title
            val cardColor = LayoutUtil.parseColor(model.color)
            binding.tagMainContainerCV.setCardBackgroundColor(cardColor)
            // Dark card colors get white title text and light ones get black, so the title stays
            // readable on any tag color.
            if (ActorStyle.isColorDark(cardColor)) {
                binding.tagTitleTV.setTextColor(Color.WHITE)
            } else {
                binding.tagTitleTV.setTextColor(Color.BLACK)
            }
            binding.tagCheckedBoxCB.apply {
                visible()
                // The listener is cleared before isChecked is set because a recycled holder still
                // carries the previous tag's listener, which would otherwise add or remove that
                // earlier tag's id.
                setOnCheckedChangeListener(null)
                isChecked = selectedTags.contains(model.randomId)
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        if (!selectedTags.contains(model.randomId)) {
                            selectedTags.add(model.randomId)
                        }
                    } else {
                        selectedTags.removeAll {
                            it == model.randomId
                        }
                    }
                    notifyItemChanged(bindingAdapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = AdapterTagItemBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Tags come back in list order, not in the order they were selected. Ids in selectedTags with
     * no matching item are skipped, and an empty set gives an empty list.
     */
    fun getSelectedTagModels(): List<TagModel> {
        val selectedTags = arrayListOf<TagModel>()
        items.forEach { tag ->
            if (this.selectedTags.contains(tag.randomId)) {
                selectedTags.add(tag)
            }
        }
        return selectedTags
    }
}
