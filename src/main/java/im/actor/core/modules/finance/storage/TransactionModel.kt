/*
 * Stores one finance transaction per peer as a Room row keyed by peerId plus randomId. `create`
 * builds it from a `Transaction` together with caller-supplied peer, id, date, sender and pending
 * flag. Tags and members are kept as lists of ids. Unlike the source and tag models, this type is
 * not Parcelable and keeps default equality.
 */
package im.actor.core.modules.finance.storage

import androidx.room.Entity
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.finance.entity.Transaction

@Entity(tableName = "financetransactionmodel", primaryKeys = ["peerId", "randomId"])
class TransactionModel(
    val peerId: Int,
    val randomId: Long,
    val date: Long,
    val senderUserId: Int,
    var transactionDate: Long,
    var type: TransactionContent.Type,
    var title: String?,
    var amount: Double,
    var categoryId: Long?,
    var sourceId: Long?,
    val receiverUserId: Long?,
    var tagIds: List<Long>,
    var memberUserIds: List<Int>,
    var pending: Boolean
) {
    companion object {
        fun create(
            peerId: Int,
            randomId: Long,
            date: Long,
            senderUserId: Int,
            transaction: Transaction,
            pending: Boolean
        ): TransactionModel {
            // `date` comes from the caller while `transactionDate` comes from the transaction.
            // Null tag or member id collections become empty lists, so the stored lists are never
            // null.
            return TransactionModel(
                peerId,
                randomId,
                date,
                senderUserId,
                transaction.transaction_date,
                transaction.type,
                transaction.title,
                transaction.amount,
                transaction.category_id,
                transaction.source_id,
                transaction.receiver_user_id,
                transaction.tag_ids?.toList() ?: emptyList(),
                transaction.member_user_ids?.toList() ?: emptyList(),
                pending
            )
        }
    }
}
