/*
 * Room entity for one showcase row, keyed by the pair of peer and random id, with a second
 * constructor that fills it from a Row.
 */
package im.actor.core.modules.showcase.storage

import androidx.room.Entity
import im.actor.core.modules.showcase.entity.Row

@Entity(tableName = "rows", primaryKeys = ["peerId", "randomId"])
data class RowModel(
    val peerId: Long,
    var showcaseId: Long,
    val randomId: Long,
    val type: String,
    var title: String?,
    var desc: String?,
    var gridType: String?,
    var isEnabled: Boolean,
    var needsInit: Boolean?,
    var sortKey: Long,
    var isPending: Boolean = true
){
    /**
     * Copies the Row's fields and uses rid as randomId. isPending defaults to true and needsInit
     * to false, while the primary constructor gives needsInit no default.
     */
    constructor(peerId: Long, rid: Long, row: Row, isPending: Boolean = true, needsInit: Boolean = false) : this(
        peerId,
        row.showcase_id,
        rid,
        row.type,
        row.title,
        row.desc,
        row.grid_type,
        row.`is_enabled`,
        needsInit,
        row.sort_key,
        isPending
    )
}
