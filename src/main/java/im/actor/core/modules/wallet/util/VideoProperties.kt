/*
 * Mutable holder for a video's trim range, dimensions, durations, sizes, scale, bitrate and
 * rotation; every field defaults to zero except scale and bitrate.
 */
package im.actor.core.modules.wallet.util

data class VideoProperties(
    var start: Long = 0,
    var end: Long = 0,
    var videoWidth: Int = 0,
    var videoHeight: Int = 0,
    var originalWidth: Int = 0,
    var originalHeight: Int = 0,
    var selectionDuration: Long = 0,
    var totalDuration:Long = 0,
    var selectionSize: Long = 0,
    var totalSize: Long = 0,
    var originalSize: Long = 0,
    var scale: Double = 1.0,
    var bitrate: Int = 921600,
    var rotation: Int = 0,
)
