/*
 * Mutable data holder for a video's file identifiers, size, dimensions, duration and thumbnail.
 */
package im.actor.core.modules.form.entity

data class VideoContent(
    var id: Long,
    var accessHash: Long,
    var fileName: String,
    var fileSize: Long,
    var width: Long,
    var height: Long,
    var duration: Long,
    var fastThumb: String,
    var fastThumbWidth: Long,
    var fastThumbHeight: Long
)
