package im.actor.core.modules.mailbox.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Contact
import im.actor.runtime.android.view.BindedListAdapter
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.util.Screen

/**
 * The contacts that a letter can go to: with multiple, a tap checks or unchecks the contact in
 * the selection; every tap goes to the listener with the contact's uid as the id.
 */
class MailboxContactsAdapter(displayList: BindedDisplayList<Contact>?, private val multiple: Boolean,
                             private val listener: OnItemClickedListener) :
    BindedListAdapter<Contact?, MailboxContactsAdapter.ViewHolder?>(displayList as BindedDisplayList<Contact?>?) {

    private var selection: ArrayList<Int>? = null
    private var query = ""

    interface OnItemClickedListener {
        fun onClicked(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
    }

    class ViewHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    fun setSelection(selection: ArrayList<Int>?) {
        this.selection = selection
        notifyDataSetChanged()
    }

    /**
     * The text searched for, which the list shows as it is found.
     */
    fun setQuery(query: String) {
        this.query = query
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(CheckedTextView(parent.context).apply {
        setPadding(Screen.dp(16f), Screen.dp(12f), Screen.dp(16f), Screen.dp(12f))
    })

    override fun onBindViewHolder(holder: ViewHolder?, index: Int, item: Contact?) {
        holder!!
        item!!
        holder.view.text = item.name
        holder.view.isChecked = selection?.contains(item.uid) == true
        if (multiple) {
            holder.view.setCheckMarkDrawable(if (holder.view.isChecked) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background)
        }
        holder.view.setOnClickListener {
            selection?.takeIf { multiple }?.let { if (!it.remove(item.uid)) it.add(item.uid) }
            notifyItemChanged(index)
            listener.onClicked(null, it, index, item.uid.toLong())
        }
    }
}
