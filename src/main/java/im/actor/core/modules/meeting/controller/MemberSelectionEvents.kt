/*
 * Routes events from the selectable-users adapter to the meeting editor: avatar taps open that
 * user's profile by id, remove taps call removeMember, and the add action calls pickMember.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.view.adapter.MeetingSelectableUsersAdapter
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorSDKLauncher

class MemberSelectionEvents(
    private val fragment : MeetingEditFragment
) : MeetingSelectableUsersAdapter.SelectableUserEvents {
    override fun onAvatarClick(userVM: UserVM) {
        ActorSDKLauncher.startProfileActivity(fragment.activity, userVM.id)
    }

    override fun onRemoveClick(user: Any) {
        fragment.removeMember(user)
    }

    override fun addMember() {
        fragment.pickMember()
    }
}
