/*
 * Callback that receives picked user ids and guest user ids.
 */
package im.actor.core.modules.meeting.controller

interface OnMeetingMemberPicked {
    fun onMemberPicked(selectedUsers: List<Int>, selectedGuestUsers: List<Long>)
}
