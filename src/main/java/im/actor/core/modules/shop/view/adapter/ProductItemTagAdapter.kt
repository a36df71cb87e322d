/*
 * Displays a fixed list of tags as read-only colored chips with no click handling. Each bind sets
 * the title and, when the tag has a color, paints the card with it and picks white or black text
 * to contrast with it.
 */
package im.actor.core.modules.shop.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.shop.storage.TagModel
import im.actor.core.util.StringUtil
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.ShopTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

class ProductItemTagAdapter(
    private val tagList: List<TagModel>
) : RecyclerView.Adapter<ProductItemTagAdapter.ViewHolder>() {

    class ViewHolder(private val binding: ShopTagItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(tag: TagModel) {
            binding.shopTagTV.typeface = Fonts.light()
            binding.shopTagTV.text = tag.title
            val color = tag.color
            // Styling is applied only for a non-empty color. Otherwise the card and text keep
            // whatever colors the view currently has.
            if (!StringUtil.isNullOrEmpty(color)) {
                val mColor = LayoutUtil.parseColor(color)
                binding.shopTagMainContainerCV.setCardBackgroundColor(mColor)
                // A dark background gets white text and a light one gets black text, so the title
                // stays readable on any tag color.
                if (ActorStyle.isColorDark(mColor)) {
                    binding.shopTagTV.setTextColor(Color.WHITE)
                } else {
                    binding.shopTagTV.setTextColor(Color.BLACK)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ShopTagItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = tagList.size

    /**
     * Positions come from RecyclerView within 0 until tagList.size, so no bounds check is done
     * here.
     */
    private fun getItem(position: Int) = tagList[position]

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
