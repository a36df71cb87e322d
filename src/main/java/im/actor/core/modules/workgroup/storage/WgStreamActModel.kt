package im.actor.core.modules.workgroup.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One entry of a workgroup's activity stream: who sent or changed the record of the message
 * where, and when; a change keeps the record before and after it, a new record only what.
 */
@Entity(tableName = "wg_stream_acts")
class WgStreamActModel(
    val peerId: Int,
    @JvmField val who: Int,
    @JvmField val what: String?,
    @JvmField val before: String?,
    @JvmField val after: String?,
    @JvmField val where: Long,
    @JvmField val `when`: Long,
    @PrimaryKey(autoGenerate = true) @JvmField val id: Long = 0,
)
