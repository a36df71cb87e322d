/*
 * Passes adapter item events to ContactFragment: a tap goes to onItemClicked, while a long press
 * does nothing and returns false.
 */
package im.actor.sdk.controllers.conversation.attach

import im.actor.core.entity.PhoneBookContact
import im.actor.sdk.view.adapters.OnItemClickedListener

class ContactFragmentClickListener(val fragment: ContactFragment) : OnItemClickedListener<PhoneBookContact> {
    override fun onClicked(item: PhoneBookContact) {
        fragment.onItemClicked(item)
    }

    override fun onLongClicked(item: PhoneBookContact): Boolean {
        return false
    }
}
