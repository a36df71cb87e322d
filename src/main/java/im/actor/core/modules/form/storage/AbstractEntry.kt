/*
 * Room row in form_table that holds both entries and drafts, told apart by whether senderId is
 * null.
 */
package im.actor.core.modules.form.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "form_table")
data class AbstractEntry(
    @ColumnInfo(name = "peer_id") val peerId: Int,
    @PrimaryKey @ColumnInfo(name = "random_id") val randomId: Long,
    @ColumnInfo(name = "sender_id") val senderId: Int?,
    val data: String?,
    val date: Long,
    @ColumnInfo(name = "is_pending") val isPending: Boolean?
) {
    /**
     * Throws if senderId or isPending is null, so call it only when isEntry() is true.
     */
    fun toEntry(): EntryModel {
        return EntryModel(
            peerId = peerId,
            randomId = randomId,
            senderId = senderId!!,
            data = data,
            date = date,
            isPending = isPending!!,
        )
    }

    /**
     * The Long randomId is narrowed to Int, so values outside the Int range lose their high bits.
     */
    fun toDraft(): DraftModel {
        return DraftModel(
            id = randomId.toInt(),
            peerId = peerId,
            data = data,
            date = date
        )
    }

    fun isDraft(): Boolean {
        return senderId == null
    }

    fun isEntry(): Boolean {
        return senderId != null
    }
}
