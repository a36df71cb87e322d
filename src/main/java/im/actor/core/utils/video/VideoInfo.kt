/*
 * Holds a video's start and end, frame width and height, rotation and bitrate as plain values.
 */
package im.actor.core.utils.video

data class VideoInfo(
    val start: Long,
    val end: Long,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val bitrate: Int
)
