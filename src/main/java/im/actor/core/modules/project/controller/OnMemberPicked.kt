package im.actor.core.modules.project.controller

/**
 * A screen that receives the members chosen in a member picker sheet opened from it.
 */
interface OnMemberPicked {
    fun onPicked(selectedUser: List<Int>?)
}
