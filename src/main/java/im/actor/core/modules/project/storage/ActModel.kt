/*
 * Room entity for one activity record, keyed by peer and id together; the date goes in the "at"
 * column that ActDao sorts on.
 */
package im.actor.core.modules.project.storage

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "at",
    primaryKeys = arrayOf("peer_id", "id")
)
class ActModel(
    @ColumnInfo(name = "peer_id")
    val peerId: Int,
    @ColumnInfo(name = "id")
    var randomId: Long,
    var who: Int,
    var what: String?,
    var before: String?,
    var after: String?,
    var where: Long,
    @ColumnInfo(name = "at")
    var date: Long,
)
