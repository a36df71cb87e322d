/*
 * Selectable-user events for the read-only meeting fragment: an avatar click acts, while remove
 * and add-member do nothing.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.view.adapter.MeetingSelectableUsersAdapter
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorSDKLauncher

class SelectableUsersEvents(private val fragment: MeetingReadOnlyFragment) :
    MeetingSelectableUsersAdapter.SelectableUserEvents {
    /**
     * Opens the profile for the clicked user's id, launched from the fragment's activity.
     */
    override fun onAvatarClick(userVM: UserVM) {
        ActorSDKLauncher.startProfileActivity(fragment.activity, userVM.id)
    }

    override fun onRemoveClick(user: Any) {
        return
    }

    override fun addMember() = Unit
}
