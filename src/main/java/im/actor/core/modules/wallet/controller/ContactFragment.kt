/*
 * Wraps BaseContactFragment with a layout that adds a search field, turning each text change into
 * a filter call.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.addTextChangedListener
import im.actor.core.entity.Contact
import im.actor.sdk.R
import im.actor.sdk.controllers.contacts.BaseContactFragment

/**
 * The contacts, filtered by the search box; a tap hands the contact to the parent fragment when
 * it is an OnContactPicked.
 */
class ContactFragment : BaseContactFragment(false) {

    var searchBox: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateContactsView(R.layout.wallet_contact_fragment, inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchBox = view.findViewById(R.id.searchField)
        // The text is trimmed, so leading or trailing spaces do not change the filter, and every
        // edit filters again.
        searchBox?.addTextChangedListener { filter(it.toString().trim()) }
    }

    override fun onItemClicked(contact: Contact?) {
        // The tap does nothing when the contact is null or the parent fragment is not an
        // OnContactPicked.
        contact?.let { (parentFragment as? OnContactPicked)?.onPicked(it) }
    }
}
