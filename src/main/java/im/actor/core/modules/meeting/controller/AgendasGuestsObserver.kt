/*
 * Implements a function type that forwards each emitted guest list to the agendas adapter through
 * setAllGuestUsers.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.view.adapter.AgendasAdapter

class AgendasGuestsObserver(
    private val agendasAdapter : AgendasAdapter
) : (List<GuestUserModel>) -> Unit {
    override fun invoke(list: List<GuestUserModel>) {
        agendasAdapter.setAllGuestUsers(list)
    }
}
