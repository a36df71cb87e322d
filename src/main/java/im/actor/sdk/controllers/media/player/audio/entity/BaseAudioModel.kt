/*
 * Minimal audio entry tying a file name and data string to a message id.
 */
package im.actor.sdk.controllers.media.player.audio.entity

class BaseAudioModel(
    val fileName: String,
    val data: String,
    val messageId: Long,
)
