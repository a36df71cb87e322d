/*
 * RecyclerView adapter that renders a read-only list of tags as coloured chips. Setting items
 * triggers a full rebind. Each view holder styles its text once at creation, then picks the
 * background and text colour per tag in bind().
 */
package im.actor.core.modules.finance.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.finance.storage.TagModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterSimpleTextBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getColorCompat

class ActivityItemTagAdapter: RecyclerView.Adapter<ActivityItemTagAdapter.ViewHolder>() {

    var items: List<TagModel> = emptyList()
        set(value){
            field=value
            // Full refresh with no diffing, so every visible row rebinds on each assignment.
            notifyDataSetChanged()
        }

    private fun getItem(position: Int): TagModel{
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater= LayoutInflater.from(viewGroup.context)
        return ViewHolder(AdapterSimpleTextBinding.inflate(inflater,viewGroup,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
                getItem(position)
        )
    }

    inner class ViewHolder(private val binding: AdapterSimpleTextBinding): RecyclerView.ViewHolder(binding.root){

        init {
            // Applied to the row root; bind() styles the text view separately.
            itemView.setBackgroundResource(R.drawable.entity_tag_bg)
            binding.text.apply {
                typeface= Fonts.light()
                // The text size comes from the shared style and is set once, since it does not
                // vary per tag.
                textSize= ActorStyle.getTextSizeUltralight(context)
            }
        }

        fun bind(item: TagModel){
            binding.text.apply {
                text = item.title
                val color=item.color
                // Both branches set the background and the text colour, so a recycled holder never
                // keeps the previous tag's colours.
                if (!color.isNullOrBlank()){
                    val c=LayoutUtil.parseColor(item.color)
                    background= ActorStyle.getRectangle2dp(context,c)
                    // Dark tag colours get white text and light ones get black.
                    val tc=if (ActorStyle.isColorDark(c)){
                        getColorCompat(context,R.color.md_white_1000)
                    } else{
                        getColorCompat(context,R.color.md_black_1000)
                    }
                    setTextColor(tc)
                } else{
                    // tags without a color fall back to grey
                    background= ActorStyle.getRectangle2dp(context,getColorCompat(context,R.color.tag_color_grey))
                    setTextColor(getColorCompat(context,R.color.md_white_1000))
                }
            }
        }
    }
}
