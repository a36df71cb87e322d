/*
 * Holds a survey's title, optional description, avatar, section id and sort key, with the same
 * fields as Lesson.
 */
package im.actor.core.modules.education.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.education.entity.avatar.AvatarInfo
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.util.JavaUtil

class Survey(val title: String,
             val description: String? = null,
             val avatar_info: AvatarInfo? = null,
             val section_id: Long? = null,
             val sort_key: Long = JavaUtil.getSortKey(0L)): EntityModel {

    companion object {

        const val DATA_TYPE = "survey"

        fun create(it: ItemModel): Survey =
                Survey(it.title, it.description, it.avatarInfo, it.sectionId, it.sort_key)
    }

}
