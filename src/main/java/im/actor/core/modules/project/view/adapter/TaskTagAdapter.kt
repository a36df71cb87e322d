/*
 * Renders a task's tags as coloured chips over the caller's mutable items list, which it edits in
 * place. In editable mode getItemCount adds one slot past the tags, and getItemViewType gives that
 * slot type 1. onCreateViewHolder turns it into a plus button that passes the live list to addTag.
 * Tapping a chip then removes it from items and reports onRemoved. In read-only mode there is no
 * plus slot, and taps go to onTagClick.
 */
package im.actor.core.modules.project.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.util.StringUtil
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.AdapterMemberPlusBinding
import im.actor.sdk.databinding.AdapterTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

/**
 * The tags of a task as chips. When editable, a trailing button adds tags and a tap on a chip
 * removes it.
 */
class TaskTagAdapter(
    val items: MutableList<TagModel>,
    private val listener: TagsEvents,
    private val editable: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    interface TagsEvents {
        fun onTagClick(model: TagModel) {}
        fun addTag(selectedTag: MutableList<TagModel>) {}
        fun onRemoved(item: TagModel) {}
    }

    /**
     * Counts tags only, without the plus slot that getItemCount adds in editable mode.
     */
    val tagCount: Int
        get() = items.size

    inner class ViewHolder(private val binding: AdapterTagItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The inflated card and text colours are kept so that a recycled holder bound to a tag
         * without a colour returns to them instead of keeping the previous tag's colours.
         */
        private val defaultCardColor = binding.tagMainContainerCV.cardBackgroundColor
        private val defaultTextColors = binding.tagTitleTV.textColors

        fun bind(model: TagModel) {
            binding.tagTitleTV.typeface = Fonts.light()
            binding.tagTitleTV.text = model.title
            if (!StringUtil.isNullOrEmpty(model.color)) {
                val color = LayoutUtil.parseColor(model.color)
                binding.tagMainContainerCV.setCardBackgroundColor(color)
                // The text colour is chosen for contrast: white on a dark card, black on a light
                // one.
                binding.tagTitleTV.setTextColor(if (ActorStyle.isColorDark(color)) Color.WHITE else Color.BLACK)
            } else {
                binding.tagMainContainerCV.setCardBackgroundColor(defaultCardColor)
                binding.tagTitleTV.setTextColor(defaultTextColors)
            }
            binding.root.setOnClickListener {
                if (editable) {
                    // Removal matches the model by equality. Because items is the caller's list
                    // object, the caller's list changes too.
                    items.remove(model)
                    listener.onRemoved(model)
                    // Refreshes everything because every chip after the removed one, and the plus
                    // slot, shift position.
                    notifyDataSetChanged()
                } else {
                    listener.onTagClick(model)
                }
            }
        }
    }

    inner class PlusViewHolder(binding: AdapterMemberPlusBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Example: with 3 tags in editable mode, positions 0 to 2 are chips (type 0) and position 3 is
     * the plus button (type 1).
     */
    override fun getItemViewType(position: Int): Int = if (editable && position == items.size) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 1) {
            val binding = AdapterMemberPlusBinding.inflate(inflater, parent, false)
            // The listener receives items itself, not a copy, so any change it makes to that list
            // changes this adapter's data.
            binding.root.setOnClickListener { listener.addTag(items) }
            return PlusViewHolder(binding)
        }
        return ViewHolder(AdapterTagItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The plus holder has nothing to bind.
        if (holder is ViewHolder) holder.bind(items[position])
    }

    override fun getItemCount(): Int = if (editable) items.size + 1 else items.size
}
