/*
 * Hands every guest-user list it is invoked with straight to the decisions adapter, so it can
 * serve as a plain list listener.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter

class DecisionsGuestUsersCallback(private val decisionsAdapter: DecisionsAdapter) :
    (List<GuestUserModel>) -> Unit {
    override fun invoke(guestUsersList: List<GuestUserModel>) {
        decisionsAdapter.setAllGuestUsers(guestUsersList)
    }
}
