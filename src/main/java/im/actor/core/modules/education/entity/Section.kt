/*
 * Holds a section's title, optional description and avatar plus a sort key; create copies these
 * from a stored ItemModel.
 */
package im.actor.core.modules.education.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.education.entity.avatar.AvatarInfo
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.util.JavaUtil

class Section(val title: String, val description: String? = null, val avatar_info: AvatarInfo? = null, val sort_key: Long = JavaUtil.getSortKey(0L)): EntityModel{

    companion object {

        const val DATA_TYPE = "section"

        /**
         * Unlike Lesson and Survey, no section id is read from the item.
         */
        fun create(it: ItemModel): Section =
                Section(it.title, it.description, it.avatarInfo, it.sort_key)
    }

}
