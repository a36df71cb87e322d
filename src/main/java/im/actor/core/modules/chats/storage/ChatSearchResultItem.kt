/*
 * Holds one chat search hit. It is either read by Room from the six columns the search queries
 * select, or built by from out of a server search item, which maps the server's message type codes
 * onto ContentType. Equality and hashing cover all six fields.
 */
package im.actor.core.modules.chats.storage

import androidx.room.ColumnInfo

import im.actor.core.api.ApiSearchItem
import im.actor.core.entity.ContentType

data class ChatSearchResultItem(
    @ColumnInfo(name = "rid")
    val rid: Long,

    @ColumnInfo(name = "senderId")
    val senderId: Int,

    @ColumnInfo(name = "parentId")
    val parentId: Long?,

    @ColumnInfo(name = "contentType")
    val contentType: ContentType,

    @ColumnInfo(name = "sortDate")
    val sortDate: Long,

    @ColumnInfo(name = "textData")
    val textData: String?
) {
    /**
     * Two items are equal only when all six fields match; nullable fields count as equal when both
     * are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ChatSearchResultItem

        if (rid != other.rid) return false
        if (senderId != other.senderId) return false
        if (parentId != other.parentId) return false
        if (contentType != other.contentType) return false
        if (sortDate != other.sortDate) return false
        if (textData != other.textData) return false

        return true
    }

    /**
     * Must stay in step with equals: each field used there is folded in with the factor 31, and a
     * null parentId or textData adds 0.
     */
    override fun hashCode(): Int {
        var result = rid.hashCode()
        result = 31 * result + senderId
        result = 31 * result + (parentId?.hashCode() ?: 0)
        result = 31 * result + contentType.hashCode()
        result = 31 * result + sortDate.hashCode()
        result = 31 * result + (textData?.hashCode() ?: 0)
        return result
    }

    companion object {
        fun from(item: ApiSearchItem): ChatSearchResultItem? {
            val type: ContentType

            // Message type codes: 1 = text, 4 = data, 3 = media
            when (item.messageType) {
                1 -> {
                    type = ContentType.TEXT
                }

                4 -> {
                    type = ContentType.fromDataType(item.contentType)
                }

                3 -> {
                    // Matching is exact and case-sensitive against the lowercase names, so "video"
                    // gives VIDEO, but "Video" or any unlisted value gives DOCUMENT.
                    type = when (item.contentType) {
                        "PHOTO".lowercase() -> ContentType.PHOTO
                        "VIDEO".lowercase() -> ContentType.VIDEO
                        "MUSIC".lowercase() -> ContentType.MUSIC
                        "VOICE".lowercase() -> ContentType.VOICE
                        "ANIMATION".lowercase() -> ContentType.ANIMATION
                        else -> ContentType.DOCUMENT
                    }
                }

                else -> {
                    // Any other message type yields null, so callers have to skip the item.
                    return null
                }
            }

            return ChatSearchResultItem(
                rid = item.randomId,
                senderId = item.senderId,
                parentId = item.parentId,
                contentType = type,
                sortDate = item.date,
                textData = item.content
            )
        }
    }
}
