/*
 * Source URL record; id stays 0 until Room generates it on insert.
 */
package im.actor.core.modules.form.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cascade_url")
data class CascadeUrl(
    val url: String,
    val versionTag: String?
) {

    @PrimaryKey(autoGenerate = true) var id: Long = 0
}
