/*
 * Immutable Room row for one meeting guest, unique per peer and random id, created from a
 * GuestUser entity.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.Entity
import im.actor.core.modules.meeting.entity.GuestUser

@Entity(
    tableName = "meeting_guest_users",
    primaryKeys = ["peerId", "randomId"]
)
data class GuestUserModel(
    val peerId: Long,
    val randomId: Long,
    val name: String,
    val sortKey: Long,
    val pending: Boolean
) {
    companion object {

        /**
         * Copies only the guest's name and sort key under the given key. pending defaults to false
         * here, although the constructor has no default.
         */
        fun create(peerId: Long, rid: Long, guestUser: GuestUser, pending: Boolean = false): GuestUserModel {

            return GuestUserModel(
                peerId = peerId,
                randomId = rid,
                name = guestUser.name,
                sortKey = guestUser.sort_key,
                pending = pending
            )
        }

    }
}
