/*
 * Room row for a tag, keyed by peer_id plus rid. create copies the title, color and sort key from
 * a Tag entity and takes the key values from its caller.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import im.actor.core.modules.meeting.entity.Tag

@Entity(tableName = "tags", primaryKeys = ["peer_id", "rid"])
class TagModel(
    @ColumnInfo(name = "peer_id")
    val peerId: Long,
    @ColumnInfo(name = "rid")
    val randomId: Long,

    @ColumnInfo(name = "title")
    val title: String,
    @ColumnInfo(name = "color")
    val color: String,
    @ColumnInfo(name = "sort_key")
    val sortKey: Long
) {

    companion object {
        fun create(peerId: Long, rid: Long, tag: Tag): TagModel {
            return TagModel(
                peerId, rid, tag.title, tag.color, tag.sort_key
            )
        }
    }
}
