/*
 * Represents both free tags and income or expense categories as one Tag value, told apart by Type;
 * the two create overloads build it from a CategoryModel or a TagModel row.
 */
package im.actor.core.modules.finance.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.storage.TagModel
import im.actor.core.util.JavaUtil

class Tag(val title: String, val color: String?, val type: Type, val sort_key: Long) : EntityModel {
    enum class Type constructor(val value: Int) {
        TAG(0),
        CAT_IN(1),
        CAT_OUT(2);

        companion object {
            /**
             * Only 1 and 2 map to category types; 0 and any other value, e.g. 7, become TAG.
             */
            fun parse(value: Int): Type {
                return when (value) {
                    CAT_IN.value -> CAT_IN
                    CAT_OUT.value -> CAT_OUT
                    else -> TAG
                }
            }
        }
    }

    companion object {

        const val DATA_TYPE: String = "admin_tag"

        /**
         * Categories carry no color, so color is null, and the type is taken from the row.
         */
        fun create(model: CategoryModel): Tag {
            return Tag(model.title, null, model.type, JavaUtil.getSortKey(model.sortKey))
        }

        /**
         * Tag rows keep their color and are always given Type.TAG.
         */
        fun create(model: TagModel): Tag {
            return Tag(model.title, model.color, Type.TAG, JavaUtil.getSortKey(model.sortKey))
        }
    }
}
