package im.actor.core.modules.form.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The entries being filled on this device; the entry queries list and count them with the user's
 * own entries.
 */
@Entity(tableName = "draft")
data class DraftModel(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "peer_id")
    val peerId: Int,
    val data: String?,
    val date: Long
)
