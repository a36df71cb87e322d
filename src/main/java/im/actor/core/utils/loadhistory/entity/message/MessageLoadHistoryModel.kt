/*
 * Room entity for one message history load request and its progress, converted to and from
 * MessageLoadHistory. Conversion sorts the list fields on the way in, so attribute lookups compare
 * a canonical form.
 */
package im.actor.core.utils.loadhistory.entity.message

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import im.actor.core.api.ApiListLoadMode
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory

/**
 * conductorId is unique, though SQLite still allows several rows where it is null; the second
 * index covers attributes the DAO matches on.
 */
@Entity(
    indices = [
        Index("conductorId", unique = true),
        Index("justArchived", "loadChildren", "dataTypes", "notDataTypes", "parentIds", "randomIds", "loadMode")
    ]
)
/**
 * Plain class, not a data class, so instances compare by reference. A null id lets Room assign a
 * new one on insert.
 */
class MessageLoadHistoryModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long?,
    val conductorId: Long?,
    val peerUniqueId: Long,
    val messageCount: Int?,
    val loadedCount: Int?,
    val justArchived: Boolean,
    val parentIds: List<Long>?,
    val dataTypes: List<String>?,
    val notDataTypes: List<String>?,
    val loadChildren: Boolean,
    val randomIds: List<Long>?,
    val loadMode: ApiListLoadMode,
    val lastLoadedMessageDate: Long?,
    val gapSortKey: Long?,
    val isLoadCompleted: Boolean,
) {

    /**
     * Returns the stored, sorted lists, so the original order of a list passed to create is not
     * restored.
     */
    fun toShareModel() = MessageLoadHistory(
        id,
        conductorId,
        peerUniqueId,
        messageCount,
        loadedCount,
        justArchived,
        parentIds,
        dataTypes,
        notDataTypes,
        loadChildren,
        randomIds,
        loadMode,
        lastLoadedMessageDate,
        gapSortKey,
        isLoadCompleted
    )

    companion object {
        fun create(model: MessageLoadHistory): MessageLoadHistoryModel {
            // Sorting makes equal sets stored identically: parentIds [3, 1] and [1, 3] both become
            // [1, 3]. justArchive and lastLoadedFlag are copied into justArchived and
            // lastLoadedMessageDate.
            return MessageLoadHistoryModel (
                id = model.id,
                conductorId = model.conductorId,
                peerUniqueId = model.peerUniqueId,
                messageCount = model.messageCount,
                loadedCount = model.loadedCount,
                justArchived = model.justArchive,
                parentIds = model.parentIds?.sorted(),
                dataTypes = model.dataTypes?.sorted(),
                notDataTypes = model.notDataTypes?.sorted(),
                loadChildren = model.loadChildren,
                randomIds = model.randomIds?.sorted(),
                loadMode = model.loadMode,
                lastLoadedMessageDate = model.lastLoadedFlag,
                gapSortKey = model.gapSortKey,
                isLoadCompleted = model.isLoadCompleted,
            )
        }
    }
}
