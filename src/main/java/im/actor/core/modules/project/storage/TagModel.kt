/*
 * Room entity for a tag in a peer, keyed by peer and rid; create builds one from a Tag, taking the
 * key from its arguments and the title, color and sort key from the tag.
 */
package im.actor.core.modules.project.storage

import androidx.room.ColumnInfo
import androidx.room.Entity

import im.actor.core.modules.project.entity.Tag

@Entity(
    tableName = "tags",
    primaryKeys = arrayOf("peer_id", "rid")
)
data class TagModel(

    @ColumnInfo(name = "peer_id")
    val peerId: Int,

    @ColumnInfo(name = "rid")
    val randomId: Long,

    var title: String,

    var color: String?,

    @ColumnInfo(name = "sort_key")
    val sortKey: Long
) {
    companion object {
        fun create(peerId: Int, rid: Long, tag: Tag): TagModel {
            return TagModel(peerId = peerId, randomId = rid, title = tag.title, color = tag.color, sortKey = tag.sort_key)
        }
    }
}
