/*
 * Room row keyed by id plus type together; its string form is only the title.
 */
package im.actor.runtime.android.storage.divisionsStorage

import androidx.room.Entity

@Entity(primaryKeys = ["id", "type"])
data class DivisionModel(
    val id: Int,
    val title: String,
    val parentId: Int?,
    val type: Int
){
    override fun toString(): String = title
}
