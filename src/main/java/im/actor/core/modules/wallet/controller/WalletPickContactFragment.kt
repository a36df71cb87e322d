/*
 * Shows a contact list in a full bottom sheet and passes the chosen contact back to the fragment
 * that opened it. onViewCreated puts a ContactFragment into the container. onPicked forwards the
 * contact to the parent fragment when it implements OnContactPicked, then closes the sheet.
 * dismiss hides the keyboard from the list's search box first.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.core.entity.Contact
import im.actor.sdk.R
import im.actor.sdk.databinding.WalletPickContactFragmentBinding
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.view.FullBottomSheetFragment

class WalletPickContactFragment : FullBottomSheetFragment<WalletPickContactFragmentBinding>(), OnContactPicked {
    /**
     * Assigned in onViewCreated, and dismiss reads it, so dismiss must not run before the view
     * exists.
     */
    private lateinit var contactFragment: ContactFragment

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletPickContactFragmentBinding {
        return WalletPickContactFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contactFragment = ContactFragment()
        childFragmentManager.beginTransaction()
            .replace(R.id.walletPickContactContainer, contactFragment)
            .commit()
    }

    override fun dismiss() {
        KeyboardHelper.setImeVisibility(contactFragment.searchBox, false)
        super.dismiss()
    }

    override fun onPicked(contact: Contact) {
        // When the parent does not implement OnContactPicked, the pick is dropped, but the sheet
        // still closes.
        if (parentFragment is OnContactPicked)
            (parentFragment as OnContactPicked).onPicked(contact)
        dismiss()
    }
}
