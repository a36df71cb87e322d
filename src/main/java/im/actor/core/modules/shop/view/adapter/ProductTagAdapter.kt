/*
 * Shows tags as chips followed by one extra add button in the last slot. getItemCount is the tag
 * count plus one, and getItemViewType marks the last position as type 1. That position gets a plus
 * holder whose click passes the whole tag list to addTag. Other positions bind a tag and forward
 * taps to onTagClick. Chip colors follow the tag's color, or fall back to the defaults captured
 * from the freshly inflated layout.
 */
package im.actor.core.modules.shop.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.shop.storage.TagModel
import im.actor.core.util.StringUtil
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterMemberPlusBinding
import im.actor.sdk.databinding.AdapterTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.visible

class ProductTagAdapter(
    val items:  List<TagModel>,
    private val listener: TagsEvents,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(private val binding: AdapterTagItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * These are read at construction, before any bind changes them, so a recycled holder
         * showing a tag without a color can be restored to the layout's own colors.
         */
        private val defaultCardColor = binding.tagMainContainerCV.cardBackgroundColor
        private val defaultTextColors = binding.tagTitleTV.textColors

        fun bind(model: TagModel) {
            binding.tagTitleTV.typeface = Fonts.light()
            binding.tagTitleTV.text = model.title
            val color = model.color
            if (!StringUtil.isNullOrEmpty(color)) {
                val mColor = LayoutUtil.parseColor(color)
                binding.tagMainContainerCV.setCardBackgroundColor(mColor)
                if (ActorStyle.isColorDark(mColor)) {
                    binding.tagTitleTV.setTextColor(Color.WHITE)
                } else {
                    binding.tagTitleTV.setTextColor(Color.BLACK)
                }
            } else {
                binding.tagMainContainerCV.setCardBackgroundColor(defaultCardColor)
                binding.tagTitleTV.setTextColor(defaultTextColors)
            }
            // The listener is set again on each bind so a tap reports the tag currently shown, not
            // one from an earlier bind of this recycled holder.
            binding.root.setOnClickListener { listener.onTagClick(model) }
        }
    }

    inner class PlusViewHolder(binding: AdapterMemberPlusBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemViewType(position: Int): Int {
        // The last position holds the add-tag button
        if (position == itemCount - 1) {
            // With three tags getItemCount is 4, so position 3 returns 1, the plus button. Other
            // positions get the base adapter's value, 0 by default.
            return 1
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val binding = AdapterMemberPlusBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            // The listener is attached once, when the holder is created. It passes the same items
            // list the adapter holds.
            binding.root.setOnClickListener { listener.addTag(items) }

            binding.plusIV.setImageDrawable(
                AppCompatResources.getDrawable(
                    parent.context,
                    R.drawable.ic_plus
                )
            )
            return PlusViewHolder(binding)
        }

        val binding = AdapterTagItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        binding.apply {
            tagMainContainerCV.apply {
                // The dp values are converted to pixels. A radius of half the minimum height gives
                // the chip rounded pill ends.
                minimumHeight = Screen.dp(32f)
                radius = Screen.dp(16f).toFloat()
            }
        }

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The plus position equals items.size and has no entry in items, so it must never reach
        // the indexing branch.
        if (holder is ViewHolder) holder.bind(items[position])
        else holder.itemView.visible()
    }

    /**
     * Unlike getItemCount, this count leaves out the plus button.
     */
    fun getTagCount() = items.size

    override fun getItemCount(): Int {
        return items.size + 1
    }

    /**
     * Implemented by the host, which receives the add-button click with the current tags and
     * single tag taps.
     */
    interface TagsEvents {
        fun addTag(selectedTag: List<TagModel>)
        fun onTagClick(model: TagModel)
    }
}
