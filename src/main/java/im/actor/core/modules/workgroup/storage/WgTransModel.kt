package im.actor.core.modules.workgroup.storage

import androidx.room.Entity
import im.actor.core.entity.content.system.TransactionContent

/**
 * A transaction sent into a workgroup's chat, by its message rid (id); ddate is the day of the
 * transaction, date that of the message.
 */
@Entity(tableName = "wg_trans", primaryKeys = ["peerId", "id"])
class WgTransModel(
    val peerId: Int,
    @JvmField val id: Long,
    @JvmField val senderId: Int,
    @JvmField val type: TransactionContent.Type,
    @JvmField val amount: Double,
    @JvmField val title: String?,
    @JvmField val catId: Int,
    @JvmField val sourceId: Int,
    @JvmField val ddate: Long,
    @JvmField val date: Long,
    val json: String,
)
