package im.actor.core.modules.showcase.entity

import im.actor.core.entity.content.FastThumb

/**
 * Video, audio or file attached to a row item; w, h, duration and thumb are set for videos only.
 */
data class Media(
    val type: MediaType,
    val file_info: FileInfo,
    val duration: Int?,
    val w: Int?,
    val h: Int?,
    val thumb: FastThumb?
)
