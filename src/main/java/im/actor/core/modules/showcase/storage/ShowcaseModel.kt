/*
 * Room entity for one showcase node, keyed by peer and random id. A null parentId marks a root,
 * which getRoot in ShowcaseDao depends on.
 */
package im.actor.core.modules.showcase.storage

import androidx.room.Entity
import im.actor.core.modules.showcase.entity.Showcase

@Entity(tableName = "showcases", primaryKeys = ["peerId", "randomId"])
data class ShowcaseModel(
    val peerId: Long,
    val randomId: Long,
    var parentId: Long?,
    var title: String?,
    var sortKey: Long,
    var isPending: Boolean = true
) {
    /**
     * Copies the parent, title and sort key from a Showcase and uses rid as randomId. New records
     * default to pending.
     */
    constructor(
        peerId: Long,
        rid: Long,
        showcase: Showcase,
        isPending: Boolean = true
    ) : this(
        peerId,
        rid,
        showcase.parent_id,
        showcase.title,
        showcase.sort_key,
        isPending
    )
}
