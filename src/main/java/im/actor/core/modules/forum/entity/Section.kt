/*
 * Forum section value with a title, optional description and avatar, and a sort key; create
 * rebuilds one from a stored ItemModel row.
 */
package im.actor.core.modules.forum.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.forum.entity.avatar.AvatarInfo
import im.actor.core.modules.forum.storage.ItemModel
import im.actor.core.util.JavaUtil

class Section(val title: String,
              val description: String? = null,
              val avatar_info: AvatarInfo? = null,
              val sort_key: Long = JavaUtil.getSortKey(0L)) : EntityModel {

    companion object {
        const val DATA_TYPE = "section"

        fun create(model: ItemModel): Section {
            return Section(model.title, model.description, model.avatarInfo, model.sort_key)
        }
    }

}
