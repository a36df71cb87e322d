package im.actor.core.modules.form.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Drafts with date -1 are the ones that the entry queries list and count by sender.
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
