/*
 * Room entity for one showcase row item, keyed by peer and randomId. It is built either field by
 * field or from a RowItem plus a separate id. Converters turns media and roleIds into JSON text,
 * and isPending defaults to true.
 */
package im.actor.core.modules.showcase.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import im.actor.core.modules.showcase.entity.Media
import im.actor.core.modules.showcase.entity.RowItem

/**
 * With this composite key, the same randomId can appear under different peers.
 */
@Entity(tableName = "rowItems", primaryKeys = ["peerId", "randomId"])
data class RowItemModel(
    var peerId: Long,
    var randomId: Long,
    var rowId: Long,
    var imageId: Long?,
    var accessHash: Long?,
    var fileName: String?,
    var fileSize: Long?,
    var uid: Long?,
    var url: String?,
    var isSSOEnabled: Boolean?,
    var liveStreamUrl: String?,
    var text: String?,
    @ColumnInfo(name = "media")
    var media: Media?,
    var hasInternalShowcase: Boolean?,
    var sortKey: Long,
    var roleIds: ArrayList<String>?,
    var isPending: Boolean = true
) {
    /**
     * Copies every RowItem field except the key. randomId comes from rid rather than from rowItem,
     * peerId is supplied by the caller, and isPending stays true unless it is passed.
     */
    constructor(peerId: Long, rid: Long, rowItem: RowItem, isPending: Boolean = true) : this(
        peerId = peerId,
        randomId = rid,
        rowId = rowItem.row_id,
        imageId = rowItem.image_id,
        accessHash = rowItem.access_hash,
        fileName = rowItem.file_name,
        fileSize = rowItem.file_size,
        uid = rowItem.uid,
        url = rowItem.url,
        isSSOEnabled = rowItem.is_sso_enabled,
        liveStreamUrl = rowItem.live_stream_url,
        text = rowItem.text,
        media = rowItem.media,
        hasInternalShowcase = rowItem.has_internal_showcase,
        sortKey = rowItem.sort_key,
        roleIds = rowItem.role_ids,
        isPending = isPending
    )
}
