/*
 * Builds a Tag entity from a stored TagModel by copying the title, color string and sort key
 * unchanged; sort_key stays mutable after creation.
 */
package im.actor.core.modules.meeting.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.meeting.storage.TagModel

class Tag(
        val title: String,
        val color: String,
        var sort_key: Long
) : EntityModel {

    companion object {
        const val DATA_TYPE = "admin_tag"
        fun create(tagModel: TagModel): Tag {
            return Tag(tagModel.title, tagModel.color, tagModel.sortKey)
        }
    }

}
