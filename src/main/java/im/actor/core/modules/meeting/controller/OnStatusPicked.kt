/*
 * Callback that receives the integer id of a picked status.
 */
package im.actor.core.modules.meeting.controller

interface OnStatusPicked {
    fun onStatusPicked(pickedStatusId: Int)
}
