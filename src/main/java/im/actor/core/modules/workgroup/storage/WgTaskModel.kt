package im.actor.core.modules.workgroup.storage

import androidx.room.Entity

/**
 * A task sent into a workgroup's chat, by its message rid (id); json is the message's record, the
 * "before" of the next change.
 */
@Entity(tableName = "wg_tasks", primaryKeys = ["peerId", "id"])
class WgTaskModel(
    val peerId: Int,
    @JvmField val id: Long,
    @JvmField val senderId: Int,
    @JvmField val title: String?,
    @JvmField val description: String?,
    @JvmField val status: Int,
    @JvmField val listId: Long,
    @JvmField val memberId: Long?,
    @JvmField val date: Long,
    val json: String,
)
