/*
 * Represents a showcase with an optional parent_id and title, built directly or from a
 * ShowcaseModel, and tagged with a fixed data type.
 */
package im.actor.core.modules.showcase.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.util.JavaUtil

/**
 * If sort_key is omitted, JavaUtil.getSortKey(0) is evaluated again for each construction.
 */
data class Showcase(
    var parent_id: Long?,
    var title: String?,
    var sort_key: Long = JavaUtil.getSortKey(0)
) : EntityModel {

    constructor(showcaseModel: ShowcaseModel) :
            this(
                showcaseModel.parentId,
                showcaseModel.title,
                showcaseModel.sortKey
            )

    companion object {
        const val DATA_TYPE = "admin_showcase"
    }
}
