/*
 * Keeps the full phone book, the filtered list shown from it, and a set of selected contacts that
 * is independent of the filter. Every change to the selection goes through changed, which redraws
 * the rows and reports the new count to the contact tab fragment. While the set is empty, taps go
 * to the listener; once it is not empty, taps toggle selection.
 */
package im.actor.sdk.controllers.conversation.attach.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.PhoneBookContact
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.attach.ContactFragment
import im.actor.sdk.databinding.AttachAdapterContactItemBinding
import im.actor.sdk.view.adapters.OnItemClickedListener

/**
 * The phone book for the attach sheet's contact tab, filtered by name or number. A tap hands the
 * contact to the listener; a long tap (which the listener does not consume), or any tap while
 * contacts are selected, selects or unselects it.
 */
class AttachContactAdapter(
    private val fragment: ContactFragment,
    private val context: Context,
    private val contacts: List<PhoneBookContact>,
    private val listener: OnItemClickedListener<PhoneBookContact>
) : RecyclerView.Adapter<AttachContactAdapter.Holder>() {

    /**
     * A LinkedHashSet keeps contacts in the order they were selected and ignores a repeated
     * select. That order is the order getSelected returns.
     */
    private val selected = LinkedHashSet<PhoneBookContact>()
    /**
     * Starts as the whole list until setQuery is first called.
     */
    private var shown: List<PhoneBookContact> = contacts

    /**
     * Filters over all contacts, not over the current result. A contact matches when its
     * lowercased name contains the query, or any of its original numbers contains it. An empty
     * query matches everyone.
     */
    fun setQuery(query: String) {
        shown = contacts.filter { contact ->
            contact.name.orEmpty().lowercase().contains(query) || contact.phones.any { it.originalPhoneBookNumber.orEmpty().contains(query) }
        }
        notifyDataSetChanged()
    }

    fun select(contact: PhoneBookContact) {
        selected.add(contact)
        changed()
    }

    fun unSelect(contact: PhoneBookContact) {
        selected.remove(contact)
        changed()
    }

    fun isSelected(contact: PhoneBookContact): Boolean = contact in selected

    fun getSelected(): Array<PhoneBookContact> = selected.toTypedArray()

    fun selectNone() {
        selected.clear()
        changed()
    }

    /**
     * Redraws every row, because the tap behaviour of the rows depends on whether anything is
     * selected.
     */
    private fun changed() {
        notifyDataSetChanged()
        fragment.notifySize(selected.size)
    }

    private fun toggle(contact: PhoneBookContact) {
        if (isSelected(contact)) unSelect(contact) else select(contact)
    }

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(AttachAdapterContactItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = shown[position]
        holder.binding.attachContactAvatar.setImageResource(R.drawable.ic_contact_active)
        holder.binding.attachContactName.text = contact.name
        // Uses each phone's original text and falls back to its number. Several phones are joined
        // with ", ".
        holder.binding.attachContactNumber.text = contact.phones.joinToString(", ") { it.originalPhoneBookNumber ?: it.number.toString() }
        holder.binding.contactAttachContainer.setBackgroundColor(if (isSelected(contact)) SELECTED_COLOR else Color.TRANSPARENT)
        holder.binding.root.setOnClickListener {
            // With nothing selected, the tap goes to the listener; otherwise it toggles the
            // contact. After the first selection, plain taps therefore toggle too.
            if (selected.isEmpty()) listener.onClicked(contact) else toggle(contact)
        }
        holder.binding.root.setOnLongClickListener {
            // A long press is always consumed. The contact is toggled only when the listener does
            // not handle it.
            if (!listener.onLongClicked(contact)) toggle(contact)
            true
        }
    }

    class Holder(val binding: AttachAdapterContactItemBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val SELECTED_COLOR = 0x332196F3
    }
}
