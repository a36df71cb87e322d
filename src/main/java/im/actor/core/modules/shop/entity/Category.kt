/*
 * A shop category with a title and sort key, built from its stored model.
 */
package im.actor.core.modules.shop.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.shop.storage.CategoryModel
import im.actor.core.util.JavaUtil

class Category(
        val title: String,
        val sort_key: Long = JavaUtil.getSortKey(0L)
) : EntityModel {

    companion object {
        const val DATA_TYPE = "shop_cat"

        /**
         * Copies the title and the sort key from the stored model.
         */
        fun create(model: CategoryModel): Category {
            return Category(model.title, model.sortKey)
        }
    }
}
