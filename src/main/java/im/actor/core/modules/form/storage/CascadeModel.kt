/*
 * One cascade option row, keyed by urlId, id and name, with an optional parent id for nesting.
 */
package im.actor.core.modules.form.storage

import androidx.room.Entity
import im.actor.core.modules.form.entity.CascadeData

@Entity(tableName = "cascade_table",primaryKeys = ["urlId","id","name"])
data class CascadeModel(
    val urlId: Long,
    val id: Long,
    val name: String,
    val parent_id: Long? = null,
)
{

    /**
     * Drops urlId and keeps only the fields the form entity carries.
     */
    fun toCascadeData(): CascadeData {
        return CascadeData(
           id = this.id,
            name = this.name,
            parent_id = this.parent_id
        )
    }

}
