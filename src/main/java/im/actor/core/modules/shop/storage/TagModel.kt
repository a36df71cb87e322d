/*
 * Maps a Tag into a Room row in table tags, keyed by the pair peerId and randomId, so one peer can
 * hold many tags.
 */
package im.actor.core.modules.shop.storage

import androidx.room.Entity
import im.actor.core.modules.shop.entity.Tag

@Entity(tableName = "tags", primaryKeys = ["peerId", "randomId"])
class TagModel(
    val peerId: Int,
    val randomId: Long,
    var title: String,
    var color: String,
    var sortKey: Long,
    var isFilter: Boolean,
    var pending: Boolean = false
) {
    companion object {
        /**
         * Copies the Tag fields unchanged, with rid becoming randomId and isPending becoming
         * pending.
         */
        fun create(peerId: Int, rid: Long, tag: Tag, isPending: Boolean): TagModel {
            return TagModel(peerId, rid, tag.title, tag.color, tag.sort_key, tag.is_filter, isPending)
        }
    }
}
