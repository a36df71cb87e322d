/*
 * Lists groups in a plain list view, with shown holding the filtered part of groups. getFilter
 * rebuilds shown from the full list, case-insensitively by title, and getView binds each row as a
 * CheckedTextView. With multiple and a selection set, taps toggle group ids in the caller's list;
 * otherwise they reach clickListener.
 */
package im.actor.core.modules.mailbox.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.Filter
import android.widget.Filterable
import im.actor.core.entity.Group
import im.actor.sdk.util.Screen

/**
 * Groups (networks, organs) that a letter can go to, by title, in a list: with multiple, a tap
 * checks or unchecks the group in the selection; else it goes to the click listener.
 */
open class MailboxNetworksAdapter(private val context: Context, private val groups: List<Group>, private val multiple: Boolean) :
    BaseAdapter(), Filterable {

    private var shown = groups
    private var selection: ArrayList<Int>? = null
    private var clickListener: ((Group) -> Unit)? = null

    fun setClickListener(listener: (Group) -> Unit) {
        clickListener = listener
    }

    /**
     * The list is kept, not copied, so toggles change the caller's list directly.
     */
    fun setSelection(selection: ArrayList<Int>) {
        this.selection = selection
        notifyDataSetChanged()
    }

    /**
     * Drops the click listener so the adapter holds no reference to it.
     */
    fun dispose() {
        clickListener = null
    }

    override fun getCount() = shown.size

    override fun getItem(position: Int) = shown[position]

    override fun getItemId(position: Int) = shown[position].groupId.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val group = shown[position]
        // A recycled CheckedTextView is reused; only new views get padding.
        return ((convertView as? CheckedTextView) ?: CheckedTextView(context).apply {
            setPadding(Screen.dp(16f), Screen.dp(12f), Screen.dp(16f), Screen.dp(12f))
            if (multiple) setCheckMarkDrawable(android.R.drawable.checkbox_off_background)
        }).apply {
            text = group.title
            isChecked = selection?.contains(group.groupId) == true
            if (multiple) setCheckMarkDrawable(if (isChecked) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background)
            setOnClickListener {
                val selection = selection
                // Without a selection, a multiple adapter also falls back to the click listener.
                if (multiple && selection != null) {
                    if (!selection.remove(group.groupId)) selection.add(group.groupId)
                    notifyDataSetChanged()
                } else {
                    clickListener?.invoke(group)
                }
            }
        }
    }

    override fun getFilter() = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            // Runs off the main thread, as Filter does; a null or blank query keeps every group,
            // and "net" matches "Network" too.
            values = groups.filter { query.isNullOrBlank() || it.title.contains(query, true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            // Applied on the main thread, replacing shown; positions then index the filtered list.
            shown = results.values as List<Group>
            notifyDataSetChanged()
        }
    }
}
