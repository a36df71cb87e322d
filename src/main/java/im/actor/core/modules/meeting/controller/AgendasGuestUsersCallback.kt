/*
 * Hands every guest-user list it is invoked with straight to the agendas adapter, so it can serve
 * as a plain list listener.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.view.adapter.AgendasAdapter

class AgendasGuestUsersCallback(private val agendasAdapter: AgendasAdapter) :
    (List<GuestUserModel>) -> Unit {
    override fun invoke(guestUsersList: List<GuestUserModel>) {
        agendasAdapter.setAllGuestUsers(guestUsersList)
    }
}
