/*
 * Room entity for one shop category, keyed by peerId and randomId. The companion's create copies
 * title and sort_key from a Category entity and adds a local pending flag, which defaults to
 * false.
 */
package im.actor.core.modules.shop.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import im.actor.core.modules.shop.entity.Category

@Entity(tableName = "category", primaryKeys = ["peerId", "randomId"])
data class CategoryModel(
    val peerId: Int,
    val randomId: Long,

    var title: String,
    @ColumnInfo(name = "sort_key")
    var sortKey: Long,
    var pending: Boolean = false
) {
    companion object {
        fun create(
            peerId: Int, rid: Long, model: Category,
            pending: Boolean = false
        ): CategoryModel {
            return CategoryModel(peerId, rid, model.title, model.sort_key, pending)
        }
    }
}
