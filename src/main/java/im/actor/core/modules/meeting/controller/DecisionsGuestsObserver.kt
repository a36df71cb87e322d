/*
 * Implements a function type that forwards each emitted guest list to the decisions adapter
 * through setAllGuestUsers.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.view.adapter.DecisionsAdapter

class DecisionsGuestsObserver(
    private val decisionsAdapter : DecisionsAdapter
) : (List<GuestUserModel>) -> Unit {
    override fun invoke(list: List<GuestUserModel>) {
        decisionsAdapter.setAllGuestUsers(list)
    }
}
