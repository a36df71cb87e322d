/*
 * Holds a source's type, title, icon, card and account numbers and sort key as read-only values;
 * create builds one from a stored SourceModel row.
 */
package im.actor.core.modules.finance.entity

import im.actor.core.entity.content.system.AdminSourceContent
import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.finance.storage.SourceModel
import im.actor.core.util.JavaUtil

class Source(val type: AdminSourceContent.Type, val title: String, val icon: Int?,
             val card_num: String, val account_num: String, val sort_key: Long) : EntityModel {
    companion object {

        const val DATA_TYPE: String = "admin_source"

        /**
         * Every field is copied as is except the sort key, which passes through
         * JavaUtil.getSortKey.
         */
        fun create(model: SourceModel): Source {
            return Source(model.type, model.title, model.icon, model.cardNum, model.accountNum,
                    JavaUtil.getSortKey(model.sortKey))
        }
    }
}
