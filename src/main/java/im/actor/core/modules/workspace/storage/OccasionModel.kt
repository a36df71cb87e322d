/*
 * One occasion on a given day and month of a calendar type, with two descriptions and a holiday
 * flag.
 */
package im.actor.core.modules.workspace.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "OccasionTable")
class OccasionModel(
    @PrimaryKey
    val id: Int?,
    val calendarType: Int,
    var day: Int,
    var month: Int,
    var persianDescription: String = "",
    var englishDescription: String = "",
    var isHoliday: Boolean
)
