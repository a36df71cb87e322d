/*
 * Adapter for a searchable list. The full item list stays fixed, while shown is the filtered copy
 * that RecyclerView binds. checked holds the chosen items apart from the filter, so a search never
 * loses a choice. A bound row takes its check mark from checked. A tap toggles membership in
 * multi-select mode, then passes the item to onItemClick in either mode.
 */
package im.actor.sdk.view.searchablespinner

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The items of a SpinnerDialog that contain the search query, by their text. With multiSelect a
 * tap checks or unchecks an item; the items that match one of selected start checked.
 */
class SpinnerDialogAdapter<T>(
    private val items: List<T>,
    private val multiSelect: Boolean,
    isMultiSelectCaseSensitive: Boolean,
    checkSelectedStringByContain: Boolean,
    selected: ArrayList<T>,
    private val onItemClick: (T) -> Unit
) : RecyclerView.Adapter<SpinnerDialogAdapter<T>.ViewHolder>() {

    /**
     * The starting choices compare texts, ignoring case unless isMultiSelectCaseSensitive is set.
     * With contain matching and case ignored, a selected "apple" checks both "Red Apple" and
     * "apple pie".
     */
    private val checked = items.filter { item ->
        selected.any { chosen ->
            if (checkSelectedStringByContain) {
                item.toString().contains(chosen.toString(), !isMultiSelectCaseSensitive)
            } else {
                item.toString().equals(chosen.toString(), !isMultiSelectCaseSensitive)
            }
        }
    }.toMutableSet()

    private var shown = items

    fun setSearchQuery(query: String) {
        // The search always ignores case. An empty query is contained in every text, so it
        // restores the full list.
        shown = items.filter { it.toString().contains(query, true) }
        notifyDataSetChanged()
    }

    /**
     * The checked items, in the order of the list.
     */
    fun getSelectedItems(): List<T> = items.filter { it in checked }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            if (multiSelect) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1,
            parent, false
        ) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(shown[position])

    inner class ViewHolder(private val view: TextView) : RecyclerView.ViewHolder(view) {

        fun bind(item: T) {
            view.text = item.toString()
            (view as? CheckedTextView)?.isChecked = item in checked
            view.setOnClickListener {
                if (multiSelect) {
                    // remove returns false for an unchecked item, so this one line toggles the
                    // item either way.
                    if (!checked.remove(item)) checked.add(item)
                    (view as? CheckedTextView)?.isChecked = item in checked
                }
                onItemClick(item)
            }
        }
    }
}
