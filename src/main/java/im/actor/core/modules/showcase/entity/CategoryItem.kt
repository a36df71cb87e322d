package im.actor.core.modules.showcase.entity

/**
 * Legacy showcase category entry ("admin_cat_item"): a user or bot under a category.
 */
data class CategoryItem(
    val category_id: Long,
    val uid: Long?,
    val sort_key: Long
)
