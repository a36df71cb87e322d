/*
 * Gap marker row, unique per peer, sub-chat and sortKey.
 */
package im.actor.core.utils.loadhistory.entity.message

import androidx.room.Entity

@Entity(
    primaryKeys = [
        "peerUniqueId",
        "subChatId",
        "sortKey"
    ]
)
data class MessageGapModel(
    val peerUniqueId: Long,
    val subChatId: Long,
    val sortKey: Long
)
