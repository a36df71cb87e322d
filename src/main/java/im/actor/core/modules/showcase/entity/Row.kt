/*
 * Holds one showcase row. It can be built directly, or copied field by field from a stored
 * RowModel, and its companion exposes a fixed data-type tag.
 */
package im.actor.core.modules.showcase.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.util.JavaUtil

data class Row(
    var showcase_id: Long,
    var type: String,
    var title: String?,
    var desc: String?,
    var grid_type: String?,
    var is_enabled: Boolean,
    var sort_key: Long = JavaUtil.getSortKey(0)
) : EntityModel {

    /**
     * Arguments map by position, so reordering the primary constructor would silently swap
     * same-typed fields such as title and desc.
     */
    constructor(rowModel: RowModel) :
            this(
                rowModel.showcaseId,
                rowModel.type,
                rowModel.title,
                rowModel.desc,
                rowModel.gridType,
                rowModel.isEnabled,
                rowModel.sortKey
            )

    companion object {
        const val DATA_TYPE = "admin_row"
    }
}
