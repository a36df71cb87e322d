/*
 * Mutable transaction value built from a stored TransactionModel row by create; every field is a
 * var, so holders can change it in place.
 */
package im.actor.core.modules.finance.entity

import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.finance.storage.TransactionModel

class Transaction(var transaction_date: Long, type: TransactionContent.Type, var title: String?,
                  var amount: Double, var category_id: Long?, var source_id: Long?,
                  var receiver_user_id: Long?, var tag_ids: List<Long>?,
                  var member_user_ids: List<Int>?) : EntityModel {

    /**
     * The custom setter only stores the value, so type behaves like any other var.
     */
    var type: TransactionContent.Type = type
        set(value) {
            field = value
        }

    companion object {
        const val DATA_TYPE: String = "transaction"

        /**
         * Copies each scalar field as read from the row; only the two id lists are changed, so a
         * row with tagIds [] gives tag_ids null, while memberUserIds [3, 5] is kept as [3, 5].
         */
        fun create(model: TransactionModel): Transaction {
            val transactionDate = model.transactionDate
            val type = model.type
            val title = model.title
            val amount = model.amount
            val category_id = model.categoryId
            val source_id = model.sourceId
            val receiver_user_id = model.receiverUserId
            // Empty id lists are passed on as null
            val tagIds = model.tagIds
            val tag_ids = if (tagIds.isEmpty()) null else tagIds
            val memberUserIds = model.memberUserIds
            val member_user_ids = if (memberUserIds.isEmpty()) null else memberUserIds

            return Transaction(transactionDate, type, title, amount, category_id, source_id,
                    receiver_user_id, tag_ids, member_user_ids)
        }
    }
}
