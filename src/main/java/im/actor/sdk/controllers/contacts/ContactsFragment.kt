package im.actor.sdk.controllers.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.sdk.R

/**
 * The contacts tab of the root screen: a tap opens the chat with the contact, a long press their
 * profile.
 */
class ContactsFragment : BaseContactFragment(false, showUserMenu = true) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateContactsView(R.layout.fragment_contacts, inflater, container, savedInstanceState)
}
