/*
 * Holds one message's audio track details and raw cover bytes; coverBitMap decodes them again on
 * each read and is null without cover bytes.
 */
package im.actor.sdk.controllers.media.player.audio.entity

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class AudioModel(
    val messageId: Long,
    val data: String,
    val title: String,
    val album: String,
    val artist: String,
    private val cover: ByteArray?,
    val duration: Int,
) {
    val coverBitMap: Bitmap?
        get() = cover?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
