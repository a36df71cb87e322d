/*
 * Query result that joins a transaction row with its category and source columns, embedded under
 * the category_ and source_ prefixes, plus its tags loaded through the TagTransactionRelation
 * junction table.
 */
package im.actor.core.modules.finance.storage

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

/**
 * Room sets an embedded object to null when all of its prefixed columns are null, as for a
 * transaction without a category.
 */
class RichTransactionModel(@field:Embedded
                           val transaction: TransactionModel, @field:Embedded(prefix = "category_")
                           val categoryModel: CategoryModel?, @field:Embedded(prefix = "source_")
                           val sourceModel: SourceModel?, @field:Relation(parentColumn = "id",
        entityColumn = "id",
        associateBy =  Junction(value = TagTransactionRelation::class, parentColumn = "transactionId", entityColumn = "id"))
        val tagModels: List<TagModel>)
