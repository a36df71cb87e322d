package im.actor.core.modules.form.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import im.actor.core.modules.form.entity.Category
import im.actor.core.util.JavaUtil

/**
 * Keyed by peer and message rid, which categoryId repeats, so a peer holds one row per category.
 */
@Entity(tableName = "category_table", primaryKeys = ["peerId", "randomId"], indices = [Index("peerId")])
data class CategoryModel(
    val peerId: Int,
    val randomId: Long,
    @ColumnInfo(name = "sender_id")
    val senderId: Int,
    val title: String,
    @ColumnInfo(name = "sort_key")
    var sortKey: Long = JavaUtil.getSortKey(0),
    var isPending: Boolean = false,
    val categoryId: Long = randomId
) {
    companion object {
        /**
         * The title and sort key come from the Category; rid is the category's key.
         */
        fun create(peerId: Int, rid: Long, senderId: Int, model: Category, pending: Boolean = false): CategoryModel {
            return CategoryModel(peerId, rid, senderId, model.title, model.sort_key, pending)
        }
    }
}
