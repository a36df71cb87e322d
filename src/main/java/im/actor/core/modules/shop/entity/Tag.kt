/*
 * Models a shop tag, and create rebuilds one from a stored TagModel.
 */
package im.actor.core.modules.shop.entity

import im.actor.core.modules.shop.storage.TagModel
import im.actor.core.util.JavaUtil

data class Tag(var title: String,
               var color: String,
               var sort_key: Long = JavaUtil.getSortKey(0L),
               var is_filter: Boolean) {
    companion object {
        const val DATA_TYPE: String = "shop_tag"

        fun create(model: TagModel): Tag {
            return Tag(model.title, model.color, model.sortKey, model.isFilter)
        }
    }
}
