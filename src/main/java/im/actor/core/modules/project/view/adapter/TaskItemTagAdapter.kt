/*
 * Displays tags as coloured cards, one per entry in items. Each bind either paints the card with
 * the tag's colour or, when the tag has no colour, puts back the card and text colours the layout
 * started with. With a colour, the text is white on a colour ActorStyle judges dark and black
 * otherwise.
 */
package im.actor.core.modules.project.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.util.StringUtil
import im.actor.runtime.android.view.BindedViewHolder
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.AdapterTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

/**
 * items is kept as passed, so changes to it show once the caller notifies the adapter.
 */
class TaskItemTagAdapter(val items: MutableList<TagModel>) : RecyclerView.Adapter<TaskItemTagAdapter.ViewHolder>() {

    inner class ViewHolder(private val itemViewBinding: AdapterTagItemBinding) : BindedViewHolder(itemViewBinding.root) {
        /**
         * These are captured once at holder creation, before any bind recolours the views, so a
         * recycled row that once showed a coloured tag can return to the layout defaults.
         */
        private val defaultCardColor = itemViewBinding.tagMainContainerCV.cardBackgroundColor
        private val defaultTextColor = itemViewBinding.tagTitleTV.textColors
        fun bind(model: TagModel) {
            // The typeface is applied on every bind rather than once per holder.
            itemViewBinding.tagTitleTV.typeface = Fonts.light()
            itemViewBinding.tagTitleTV.text = model.title
            val tagColor = model.color

            // Parsing is only attempted for a non-empty colour; otherwise the layout's default card
            // background and text colour are restored.
            if (!StringUtil.isNullOrEmpty(tagColor)) {
                val color = LayoutUtil.parseColor(tagColor)
                itemViewBinding.tagMainContainerCV.setCardBackgroundColor(color)
                if(ActorStyle.isColorDark(color)) {
                    itemViewBinding.tagTitleTV.setTextColor(Color.WHITE)
                } else {
                    itemViewBinding.tagTitleTV.setTextColor(Color.BLACK)
                }
            } else {
                itemViewBinding.tagMainContainerCV.setCardBackgroundColor(defaultCardColor)
                itemViewBinding.tagTitleTV.setTextColor(defaultTextColor)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemViewBinding = AdapterTagItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return ViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
