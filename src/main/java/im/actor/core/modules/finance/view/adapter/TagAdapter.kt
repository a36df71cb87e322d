/*
 * Lists tag rows in a RecyclerView. setTags replaces the list and redraws it. Each row shows the
 * tag's title and, in the icon slot, a rectangle drawable in the tag's colour. The description
 * line is hidden for every row, and a tap passes the row's TagModel to onItemClick.
 */
package im.actor.core.modules.finance.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.finance.storage.TagModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.AdapterItemListBinding
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone

/**
 * Lists the ledger's tags, each with a swatch of its colour. Tapping a row passes its TagModel to
 * onItemClick.
 */
class TagAdapter(private val onItemClick: (TagModel) -> Unit) : RecyclerView.Adapter<TagAdapter.ViewHolder>() {

    private var tags: List<TagModel> = emptyList()

    /**
     * The whole list is replaced and every row is rebound.
     */
    fun setTags(tags: List<TagModel>) {
        this.tags = tags
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(AdapterItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(tags[position])

    inner class ViewHolder(private val binding: AdapterItemListBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Hidden once per holder; bind never shows it again.
            binding.description.gone()
        }

        fun bind(model: TagModel) {
            itemView.setOnClickListener { onItemClick(model) }
            binding.title.text = model.title
            // model.color is parsed by LayoutUtil.parseColor and drawn by ActorStyle as a
            // rectangle in the icon slot.
            binding.icon.setImageDrawable(ActorStyle.getRectangle2dp(itemView.context, LayoutUtil.parseColor(model.color)))
        }
    }
}
