package im.actor.core.modules.showcase.entity

/**
 * Legacy showcase slide ("admin_slide"): an image opening a user or a url.
 */
data class Slide(
    val banner_id: Long?,
    val uid: Long?,
    val url: String?,
    val sort_key: Long
)
