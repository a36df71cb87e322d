package im.actor.core.modules.meeting.storage

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The meetings table of the older schema, the parent that OldDecisionModel's rows name. It is not
 * in MeetingStorage: decisions are kept in DecisionModel's table, with their meeting's id.
 */
@Entity(tableName = "meetings", primaryKeys = ["peer_id", "rid"])
data class OldMeetingModel(
    @ColumnInfo(name = "peer_id")
    val peerId: Long,
    @ColumnInfo(name = "rid")
    val randomId: Long
)
