/*
 * Shows one row for each ManagementFilter constant, in declaration order, and highlights the
 * selected one. A click stores that filter as the current selection, passes it to onItemClicked,
 * then rebinds every row so the highlight moves. A row counts as selected when the filter's
 * ordinal equals the row's adapter position, so the enum order must match the row order.
 */
package im.actor.core.modules.shop.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopFilterItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

class ManagementFilterAdapter(
    private val onItemClicked: (ManagementFilter) -> Unit
) : RecyclerView.Adapter<ManagementFilterAdapter.VH>() {

    /**
     * Starts at ALL, so the first row is highlighted before any click. Only a row click changes
     * it.
     */
    private var currentFilter: ManagementFilter = ManagementFilter.ALL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            ShopFilterItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * The row count comes from the enum, so adding a constant adds a row, and the exhaustive when
     * in onBindViewHolder then needs a title for it.
     */
    override fun getItemCount() = ManagementFilter.values().size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val type = ManagementFilter.values()[position]
        val title = when (type) {
            ManagementFilter.ALL -> R.string.shop_filter_all
            ManagementFilter.QTY_BELOW_10 -> R.string.shop_filter_qty_below_10
            ManagementFilter.TOP_10_SELLING -> R.string.shop_filter_top_10_selling
        }

        holder.bind(title)
    }

    inner class VH(private val binding: ShopFilterItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                // NO_POSITION occurs when a click lands while the holder is being removed or a
                // layout is pending. Indexing values() with it would throw.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val type = ManagementFilter.values()[position]
                currentFilter = type
                onItemClicked(type)
                // Every row is rebound because the previously highlighted row also has to lose its
                // primary color and medium font.
                notifyDataSetChanged()
            }
        }

        fun bind(title: Int) {
            binding.shopFilterItemTitle.text =
                LayoutUtil.formatNumber(binding.root.resources.getString(title))

            // Highlight the currently selected filter
            binding.shopFilterItemTitle.apply {
                // For example, after a tap on the third row currentFilter is TOP_10_SELLING,
                // ordinal 2, so only position 2 gets the primary color and medium font.
                typeface = if (currentFilter.ordinal == bindingAdapterPosition) {
                    setTextColor(ActorStyle.getTextPrimaryColor(itemView.context))
                    Fonts.medium()
                } else {
                    setTextColor(ActorStyle.getTextSecondaryColor(itemView.context))
                    Fonts.light()
                }
            }
        }
    }

    enum class ManagementFilter { ALL, QTY_BELOW_10, TOP_10_SELLING }
}
