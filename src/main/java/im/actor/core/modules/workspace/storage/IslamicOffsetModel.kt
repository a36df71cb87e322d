/*
 * One row per year and month, holding a day count and an offset.
 */
package im.actor.core.modules.workspace.storage

import androidx.room.Entity

@Entity(primaryKeys = ["year", "month"], tableName = "IslamicOffsetTable")
class IslamicOffsetModel(
    val year: Int,
    var month: Int,
    var numberOfRealDays: Int,
    var differenceOffset: Int
)
