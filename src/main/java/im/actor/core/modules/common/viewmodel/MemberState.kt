/*
 * Mutable paging state that the members view model changes in place.
 */
package im.actor.core.modules.common.viewmodel

import im.actor.core.entity.GroupMember

data class MemberState(
    var members: ArrayList<GroupMember> = arrayListOf(),
    var inProgress: Boolean = false,
    var isLoadEnd: Boolean = false
)
