/*
 * Maps a decision to a Room row in the "decisions" table, keyed by peer and rid, and turns that
 * row into a DecisionModel once a meeting id is supplied. create builds a row from a Decision
 * entity and fills its nullable fields with defaults. toNewModel copies every column across
 * unchanged.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import im.actor.core.modules.meeting.entity.Decision

/**
 * Rows are keyed by peer_id plus rid, and both foreign keys cascade deletes from the parent
 * meeting and agenda rows. Deferred checks run at commit, so parent and child rows can be written
 * in any order within one transaction.
 */
@Entity(
    tableName = "decisions",
    primaryKeys = ["peer_id", "rid"],
    foreignKeys = [ForeignKey(
        entity = OldMeetingModel::class,
        parentColumns = arrayOf("peer_id", "rid"),
        childColumns = arrayOf("peer_id", "meeting_id"), onDelete = ForeignKey.CASCADE, deferred = true
    ),
        ForeignKey(
            entity = AgendaModel::class,
            parentColumns = arrayOf("peer_id", "rid"),
            childColumns = arrayOf("peer_id", "agenda_id"), onDelete = ForeignKey.CASCADE, deferred = true
        )]
)
data class OldDecisionModel(
    @ColumnInfo(name = "peer_id")
    val peerId: Long,
    @ColumnInfo(name = "rid")
    val randomId: Long,

    @ColumnInfo(name = "agenda_id", index = true)
    val agendaId: Long,

    @ColumnInfo(name = "title")
    val title: String,
    @ColumnInfo(name = "description")
    val description: String?,
    @ColumnInfo(name = "status")
    val status: Int,
    @ColumnInfo(name = "date")
    val date: Long?,
    @ColumnInfo(name = "member_user_ids")
    val memberUserIds: List<Int>,
    @ColumnInfo(name = "guest_user_ids")
    var guestUserIds: List<Long>,
    @ColumnInfo(name = "sort_key")
    val sortKey: Long,


    @ColumnInfo(name = "pending")
    var pending: Boolean = false
) {
    // meetingId is not stored in this row; it goes in as the third constructor argument, between
    // randomId and agendaId.
    fun toNewModel(meetingId: Long): DecisionModel {
        return DecisionModel(
            peerId, randomId, meetingId, agendaId, title, description, status, date, memberUserIds, guestUserIds, sortKey, pending
        )
    }

    companion object {
        fun create(peerId: Long, rid: Long, decision: Decision, pending: Boolean = false): OldDecisionModel {
            // A missing status falls back to NOT_STARTED's value, so the non-null status column is
            // always set.
            val status = decision.status
                ?: Decision.Status.NOT_STARTED.value
            // Null id lists become empty lists; for example, a decision with no guests gets
            // guestUserIds = [].
            val memberUserIds = decision.member_user_ids ?: emptyList()
            val guestUserIds = decision.guest_user_ids ?: emptyList()
            return OldDecisionModel(
                peerId, rid, decision.agenda_id, decision.title, decision.description,
                status, decision.date, memberUserIds, guestUserIds, decision.sort_key, pending
            )
        }
    }
}
