/*
 * Describes one item inside a row, which it points to through row_id. Most of its content fields
 * (image, file, link, text, media and role data) are nullable. It can be built directly or copied
 * from a stored RowItemModel, and carries a fixed data-type tag.
 */
package im.actor.core.modules.showcase.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.util.JavaUtil

import java.util.ArrayList

/**
 * As a data class, equals, hashCode and copy cover every constructor field, including sort_key;
 * changing a var field changes hashCode.
 */
data class RowItem(
    var row_id: Long,
    val image_id: Long?,
    val access_hash: Long?,
    val file_name: String?,
    val file_size: Long?,
    val uid: Long?,
    val url: String?,
    val is_sso_enabled: Boolean?,
    val live_stream_url: String?,
    val text: String?,
    val media: Media?,
    var role_ids: ArrayList<String>?,
    var has_internal_showcase: Boolean?,
    var sort_key: Long = JavaUtil.getSortKey(0)
) : EntityModel {

    /**
     * Mapping is positional, and several neighbouring parameters share a type, so this order must
     * match the primary constructor's.
     */
    constructor(rowItemModel: RowItemModel) :
            this(
                rowItemModel.rowId,
                rowItemModel.imageId,
                rowItemModel.accessHash,
                rowItemModel.fileName,
                rowItemModel.fileSize,
                rowItemModel.uid,
                rowItemModel.url,
                rowItemModel.isSSOEnabled,
                rowItemModel.liveStreamUrl,
                rowItemModel.text,
                rowItemModel.media,
                rowItemModel.roleIds,
                rowItemModel.hasInternalShowcase,
                rowItemModel.sortKey
            )

    companion object {
        const val DATA_TYPE = "admin_row_item"
    }
}
