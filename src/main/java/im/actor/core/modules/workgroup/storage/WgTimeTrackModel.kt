package im.actor.core.modules.workgroup.storage

import androidx.room.Entity

/**
 * A time record sent into a workgroup's chat, by its message rid (id): entrance and exit
 * (startDate, endDate) and the minutes of miscellaneous work.
 */
@Entity(tableName = "wg_time_tracks", primaryKeys = ["peerId", "id"])
class WgTimeTrackModel(
    val peerId: Int,
    @JvmField val id: Long,
    @JvmField val senderId: Int,
    @JvmField val startDate: Long,
    @JvmField val endDate: Long,
    @JvmField val miscellaneousDuration: Int,
    @JvmField val description: String?,
    @JvmField val date: Long,
    val json: String,
)
