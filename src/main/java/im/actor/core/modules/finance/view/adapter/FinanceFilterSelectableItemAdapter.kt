/*
 * Lists items as checkboxes whose ticks are kept in the checkedItems list handed in by the caller.
 * Toggling a box adds or removes its item from that same list in place, so the caller's list and
 * getCheckedItems share one state. setItems only changes which items are shown and leaves the
 * ticks untouched.
 */
package im.actor.core.modules.finance.view.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import im.actor.core.utils.deepEqualToIgnoreOrder
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen

class FinanceFilterSelectableItemAdapter<T>(private val checkedItems: ArrayList<T>) :
    RecyclerView.Adapter<FinanceFilterSelectableItemAdapter.ViewHolder<T>>() {
    private var items = listOf<T>()

    fun setItems(value: List<T>) {
        if (!this.items.deepEqualToIgnoreOrder(value)) {
            this.items = value
            notifyDataSetChanged()
        }
    }

    private fun getItem(position: Int): T {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        return ViewHolder(parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        getItem(position).let {
            holder.bind(it, checkedItems.contains(it)) {
                // Membership is tested again at tap time rather than trusting the bound isChecked,
                // so each tap flips the item in or out of checkedItems; with duplicates, remove
                // drops only the first match.
                when (checkedItems.contains(it)) {
                    true -> checkedItems.remove(it)
                    false -> checkedItems.add(it)
                }
            }
        }
    }

    class ViewHolder<G>(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {

        init {
            (itemView as LinearLayout).apply {
                setPadding(Screen.dp(16f), Screen.dp(8f), Screen.dp(16f), Screen.dp(8f))
                setBackgroundResource(LayoutUtil.getSelectableItemBackground(context))
                addView(MaterialCheckBox(context).apply {
                    typeface = Fonts.regular()
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }

        fun bind(item: G, isChecked: Boolean, onCheckedChanged: (G) -> Unit) {
            (itemView as LinearLayout).getChildAt(0).apply {
                this as MaterialCheckBox
                text = item.toString()
                // Clearing the listener first stops a recycled box, whose old listener names its
                // previous item, from toggling that item when isChecked is set here.
                setOnCheckedChangeListener(null)
                this.isChecked = isChecked
                setOnCheckedChangeListener { _, _ ->
                    onCheckedChanged(item)
                }
            }
        }
    }

    fun getCheckedItems() = checkedItems

    fun getItems() = items
}
