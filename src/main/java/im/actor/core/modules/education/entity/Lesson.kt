/*
 * Holds a lesson's title, optional description, avatar and section id, and a sort key; create
 * rebuilds one from a stored ItemModel field by field.
 */
package im.actor.core.modules.education.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.education.entity.avatar.AvatarInfo
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.util.JavaUtil

class Lesson(val title: String,
             val description: String? = null,
             val avatar_info: AvatarInfo? = null,
             val section_id: Long? = null,
             val sort_key: Long = JavaUtil.getSortKey(0L)): EntityModel {

    companion object {

        const val DATA_TYPE = "lesson"

        /**
         * Passes the stored sort_key through, so the getSortKey default is not used here.
         */
        fun create(it: ItemModel): Lesson =
                Lesson(it.title, it.description, it.avatarInfo, it.sectionId, it.sort_key)
    }

}
