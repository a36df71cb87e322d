/*
 * Wraps a stored guest's name and sort key in a GuestUser; unlike the other entities here, it does
 * not implement EntityModel.
 */
package im.actor.core.modules.meeting.entity

import im.actor.core.modules.meeting.storage.GuestUserModel

class GuestUser(
        val name: String,
        val sort_key: Long
) {

    companion object {
        const val DATA_TYPE = "admin_guest_user"
        fun create(guestUserModel: GuestUserModel): GuestUser {
            return GuestUser(guestUserModel.name, guestUserModel.sortKey)
        }
    }

}
