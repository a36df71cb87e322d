/*
 * This defines the Room row for one meeting and builds it from a Meeting entity, filling defaults
 * for missing fields. The key peerId plus randomId is what the DAO queries and REPLACE conflicts
 * match on. The list fields and the location are stored as JSON text through
 * MeetingTypeConverters.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.Entity

import im.actor.core.modules.meeting.entity.Meeting

@Entity(tableName = "meeting", primaryKeys = ["peerId", "randomId"])
data class MeetingModel(
        val peerId: Long,

        val randomId: Long,

        var title: String,

        var date: Long?,

        var status: Int,

        var duration: Int?,

        var location: LocationModel?,

        var description: String?,

        var tagIds: List<Long>,

        val sortKey: Long,

        var memberUserIds: List<Int>,

        var guestUserIds: List<Long>,

        var pending: Boolean = false
) {
    companion object {
        /**
         * A null status becomes NOT_STARTED's value, and null tags, members or guests become empty
         * lists, so every non-null column gets a value. The meeting's note is stored as
         * description and sort_key as sortKey.
         */
        fun create(peerId: Long, rid: Long, meeting: Meeting, pending: Boolean = false): MeetingModel {
            return MeetingModel(
                    peerId,
                    rid,
                    meeting.title,
                    meeting.date,
                    meeting.status ?: Meeting.Status.NOT_STARTED.value,
                    meeting.duration,
                    convertLocation(meeting),
                    meeting.note,
                    meeting.tags ?: listOf(),
                    meeting.sort_key,
                    meeting.member_user_ids ?: ArrayList(),
                    meeting.guest_user_ids ?: listOf(),
                    pending
            )
        }

        // Returns null when the meeting has neither an address, coordinates nor a link
        private fun convertLocation(meeting: Meeting): LocationModel? {
            // Empty address and link strings count as absent here, the same as null.
            return if (meeting.location.isNullOrEmpty() && meeting.location_coordinates == null && meeting.link.isNullOrEmpty()) {
                null
            } else {
                // Only the present parts are kept, so a meeting with a link but an empty address
                // stores address as null.
                LocationModel(
                        if (meeting.location.isNullOrEmpty()) null else meeting.location,
                        meeting.location_coordinates,
                        if (meeting.link.isNullOrEmpty()) null else meeting.link
                )
            }
        }
    }
}
