/*
 * A category with a title and a sort key that defaults to JavaUtil.getSortKey(0); create builds
 * one from a stored CategoryModel's title and sortKey.
 */
package im.actor.core.modules.form.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.form.storage.CategoryModel
import im.actor.core.util.JavaUtil

class Category(val title: String, var sort_key: Long = JavaUtil.getSortKey(0)) : EntityModel {
    companion object {
        const val DATA_TYPE = "category"

        fun create(model: CategoryModel): Category {
            return Category(model.title, model.sortKey)
        }
    }
}
