/*
 * Binds one contact row from a view inflated into the given frame. bind sets the static parts and
 * the tap handlers. updatePresence is set apart, so the presence text and its colour can be set
 * without rebinding the row.
 */
package im.actor.sdk.controllers.contacts.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.Contact
import im.actor.sdk.R
import im.actor.sdk.databinding.ItemContactBinding
import im.actor.sdk.view.adapters.OnItemClickedListener

/**
 * A row of the contacts list: the letter header of its group, the name, the presence, and the
 * check mark when contacts are picked.
 */
class ContactHolder(
    itemView: FrameLayout,
    private val selectable: Boolean,
    private val context: Context,
    private val onItemClickedListener: OnItemClickedListener<Contact>
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Attaches the inflated layout into itemView, so the FrameLayout is the row's root.
     */
    private val binding = ItemContactBinding.inflate(LayoutInflater.from(context), itemView, true)

    init {
        // Makes the row as wide as the list and as tall as its content.
        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A null header hides the letter label. The check box is visible only for selectable lists.
     * The last row hides its divider.
     */
    fun bind(contact: Contact, header: String?, query: String, isSelected: Boolean, isLast: Boolean) {
        binding.contactHeaderTV.text = header
        binding.contactHeaderTV.visibility = if (header == null) View.GONE else View.VISIBLE
        binding.contactNameTV.text = contact.completeName
        binding.contactSelectCB.visibility = if (selectable) View.VISIBLE else View.GONE
        binding.contactSelectCB.isChecked = isSelected
        binding.contactDividerV.visibility = if (isLast) View.GONE else View.VISIBLE
        // Set again on each bind, so that a reused holder reports the contact it shows now.
        itemView.setOnClickListener { onItemClickedListener.onClicked(contact) }
        itemView.setOnLongClickListener { onItemClickedListener.onLongClicked(contact) }
    }

    /**
     * Offline presence uses the secondary text colour, and any other presence uses the brand
     * colour.
     */
    fun updatePresence(presence: String?, isOffline: Boolean) {
        binding.contactPresenceTV.text = presence
        binding.contactPresenceTV.setTextColor(ContextCompat.getColor(context,
            if (isOffline) R.color.text_secondary else R.color.brand_primary))
    }
}
