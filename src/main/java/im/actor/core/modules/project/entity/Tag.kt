package im.actor.core.modules.project.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.util.JavaUtil

/**
 * A tag that the tasks of a project can carry; a new one sorts by its creation time.
 */
class Tag(
        val title: String,
        val color: String?,
        val sort_key: Long = JavaUtil.getSortKey(0L)
) : EntityModel {

    companion object {
        const val DATA_TYPE = "admin_tag"

        fun create(model: TagModel): Tag {
            return Tag(model.title, model.color, model.sortKey)
        }
    }
}
