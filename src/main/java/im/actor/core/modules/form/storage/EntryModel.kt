package im.actor.core.modules.form.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * random_id is unique only within a peer. The (date, peer_id) index serves the date-ranged list
 * queries. id is the rowid, which entry_fts indexes and the keyword queries match.
 */
@Entity(tableName = "entry", indices = [Index(value = ["peer_id", "random_id"], unique = true), Index(value = ["date", "peer_id"]), Index("peer_id")])
data class EntryModel(
    @ColumnInfo(name = "peer_id")
    val peerId: Int,
    @ColumnInfo(name = "random_id")
    val randomId: Long,
    @ColumnInfo(name = "sender_id")
    val senderId: Int,
    val data: String?,
    val date: Long,
    @ColumnInfo(name = "is_pending")
    val isPending: Boolean = false,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
