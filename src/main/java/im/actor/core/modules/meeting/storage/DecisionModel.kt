/*
 * Room row for one decision, unique per peer and random id and tied to both a meeting and an
 * agenda. The (peerId, meetingId, agendaId) index covers the lookups by meeting.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "meeting_decisions",
    primaryKeys = ["peerId", "randomId"],
    indices = [
        Index(value = ["peerId", "meetingId", "agendaId"])
    ]
)
data class DecisionModel(
    val peerId: Long,
    val randomId: Long,
    val meetingId: Long,
    var agendaId: Long,
    var title: String,
    var description: String?,
    var status: Int,
    var date: Long?,
    var memberUserIds: List<Int>,
    var guestUserIds: List<Long>,
    var sortKey: Long,
    var pending: Boolean = false
) {

    /**
     * Builds an OldDecisionModel from every field except meetingId, which is dropped. The id lists
     * are passed by reference, not copied.
     */
    fun toOldModel(): OldDecisionModel {
        return OldDecisionModel(
            peerId = peerId,
            randomId = randomId,
            agendaId = agendaId,
            title = title,
            description = description,
            status = status,
            date = date,
            memberUserIds = memberUserIds,
            guestUserIds = guestUserIds,
            sortKey = sortKey,
            pending = pending
        )
    }


}
