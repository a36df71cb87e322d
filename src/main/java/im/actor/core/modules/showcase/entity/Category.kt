package im.actor.core.modules.showcase.entity

/**
 * Legacy showcase category ("admin_cat"); stored as a list row.
 */
data class Category(
    val title: String?,
    val description: String?,
    val sort_key: Long
)
