/*
 * Joins a cascade_url row with every cascade_table row whose urlId matches its id.
 */
package im.actor.core.modules.form.storage

import androidx.room.Embedded
import androidx.room.Relation

data class CascadeWithUrl(
    @Embedded val url: CascadeUrl,
    @Relation(
        parentColumn = "id",
        entityColumn = "urlId"
    )
    val data: List<CascadeModel>
)
