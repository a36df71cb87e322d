package im.actor.core.modules.form.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import im.actor.core.modules.form.entity.Category
import im.actor.core.util.JavaUtil

/**
 * Keyed by peer and sender, so each sender holds at most one category row per peer.
 */
@Entity(tableName = "category", primaryKeys = ["peer_id", "sender_id"], indices = [Index("peer_id")])
data class CategoryModel(
    @ColumnInfo(name = "peer_id")
    val peerId: Int,
    @ColumnInfo(name = "random_id")
    val randomId: Long,
    @ColumnInfo(name = "sender_id")
    val senderId: Int,
    val title: String,
    @ColumnInfo(name = "sort_key")
    var sortKey: Long = JavaUtil.getSortKey(0),
    @ColumnInfo(name = "is_pending")
    var isPending: Boolean = false
) {
    companion object {
        /**
         * The title and sort key come from the Category; rid is stored but is not part of the key.
         */
        fun create(peerId: Int, rid: Long, senderId: Int, model: Category, pending: Boolean = false): CategoryModel {
            return CategoryModel(peerId, rid, senderId, model.title, model.sort_key, pending)
        }
    }
}
