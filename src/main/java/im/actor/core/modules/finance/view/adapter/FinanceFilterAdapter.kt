/*
 * Shows each item of a filter list as a removable chip, followed by one round plus button that
 * calls openEdit. The items setter replaces the list and redraws everything. A tap on a chip's
 * remove icon deletes from that same list in place and notifies only the removed row. Both
 * position mapping and view type depend on itemCount: the last position is the plus button (type
 * 1, getItem null) and every earlier one is an item (type 2). An empty list shows nothing at all,
 * not even the plus button.
 */
package im.actor.core.modules.finance.view.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.utils.deepEqualToIgnoreOrder
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterFinanceFilterItemBinding
import im.actor.sdk.util.Screen

class FinanceFilterAdapter<T>(private val openEdit: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a list stores it and refreshes only when deepEqualToIgnoreOrder reports a
     * difference from the current one; removals then mutate the stored list directly.
     */
    var items: ArrayList<T> = arrayListOf()
        set(value) {
            if (!field.deepEqualToIgnoreOrder(value)) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Example: with items a, b, c the count is 4; removing b leaves a count of 3, and the plus
     * button moves from position 3 to 2.
     */
    private fun onRemoveItem(position: Int) {
        // A second tap while the removed chip animates out has no position.
        if (position == RecyclerView.NO_POSITION) return
        items.removeAt(position)
        // The add button goes with the last item.
        if (items.isEmpty()) notifyItemRangeRemoved(0, 2) else notifyItemRemoved(position)
    }

    private fun getItem(position: Int): T? {
        return when (position) {
            itemCount - 1 -> null
            else -> items[position]
        }
    }

    // One extra trailing slot for the "add" button when there are items
    override fun getItemCount(): Int {
        return when (items.isEmpty()) {
            true -> 0
            false -> items.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            itemCount - 1 -> 1
            else -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> PlusViewHolder(parent.context)
            2 -> ViewHolder(
                AdapterFinanceFilterItemBinding.inflate(
                    LayoutInflater.from(parent.context), null, false
                )
            )
            else -> throw Exception("Illegal Object")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null from getItem marks the trailing slot, so that holder is cast to PlusViewHolder.
        getItem(position)?.let {
            (holder as FinanceFilterAdapter<T>.ViewHolder).bind(it)
        } ?: run {
            (holder as FinanceFilterAdapter<T>.PlusViewHolder).bind()
        }
    }

    inner class ViewHolder(private val binding: AdapterFinanceFilterItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.adapterFinanceFilterItemContainerLL.background = ActorStyle.tintDrawable(
                R.drawable.rounded_32dp_bg,
                ActorStyle.getBackgroundVariantColor(binding.root.context),
                binding.root.context
            )
        }

        fun bind(item: T) {
            binding.adapterFinanceFilterItemRemoveIV.apply {
                // bindingAdapterPosition is read at tap time, so the index stays right after
                // earlier removals have shifted this chip.
                setOnClickListener { onRemoveItem(bindingAdapterPosition) }
            }
            binding.adapterFinanceFilterItemTitleTV.text = item.toString()
        }
    }

    inner class PlusViewHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {

        init {
            // A 32dp square image with 4dp padding on each side, centred vertically in the
            // holder's LinearLayout.
            AppCompatImageView(context).apply {
                background = AppCompatResources.getDrawable(context, R.drawable.circle_grey)
                setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_plus))
                setColorFilter(ActorStyle.getPrimaryColor(context))
                setPadding(Screen.dp(4f), Screen.dp(4f), Screen.dp(4f), Screen.dp(4f))
                (itemView.rootView as LinearLayout).addView(
                    this, LinearLayout.LayoutParams(Screen.dp(32f), Screen.dp(32f)).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    })
            }
        }

        fun bind() {
            itemView.setOnClickListener { openEdit() }
        }
    }
}
