/*
 * Room row for one meeting agenda item, built from an Agenda entity by create. Rows are unique per
 * peer and random id, and the (peerId, meetingId) index serves the by-meeting lookups in
 * AgendaDao.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.Entity
import androidx.room.Index
import im.actor.core.modules.meeting.entity.Agenda

@Entity(
    tableName = "meeting_agendas",
    primaryKeys = ["peerId", "randomId"],
    indices = [Index(value = ["peerId", "meetingId"])]
)
data class AgendaModel(
    val peerId: Long,
    val randomId: Long,
    val meetingId: Long,
    var title: String,
    var description: String?,
    var duration: Int?,
    var sortKey: Long,
    var memberUserIds: List<Int>,
    var guestUserIds: List<Long>,
    var pending: Boolean = false
) {

    companion object {

        /**
         * Copies the agenda's fields under the given peer and random id. Absent member or guest id
         * collections become empty lists, so stored rows never hold null lists. pending defaults
         * to false.
         */
        fun create(peerId: Long, rid: Long, agenda: Agenda, pending: Boolean = false): AgendaModel {

            return AgendaModel(
                peerId = peerId,
                randomId = rid,
                meetingId = agenda.meeting_id,
                title = agenda.title,
                description = agenda.description,
                duration = agenda.duration,
                sortKey = agenda.sort_key,
                memberUserIds = agenda.member_user_ids?.toList() ?: emptyList(),
                guestUserIds = agenda.guest_user_ids ?: emptyList(),
                pending = pending
            )
        }

    }
}
