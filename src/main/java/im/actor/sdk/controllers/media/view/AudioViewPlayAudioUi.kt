/*
 * UpdateUi that ignores every playback event except errors, on which it shows a short toast if the
 * view still has a context.
 */
package im.actor.sdk.controllers.media.view

import android.widget.Toast
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.audio.controller.UpdateUi
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel

class AudioViewPlayAudioUi(
    private val audioView: AudioView
) : UpdateUi {

    override fun onPlayNewMusic(currentAudio: AudioModel?) {
    }

    override fun onStopMusic(currentAudio: AudioModel?) {
    }

    override fun onPauseMusic(currentAudio: AudioModel?) {
    }

    override fun onResumeMusic(currentAudio: AudioModel?) {
    }

    override fun onStopService(currentAudio: AudioModel?) {
    }

    /**
     * There is no currentId check here, so an error on any track the service reports triggers the
     * toast.
     */
    override fun onError(currentAudio: AudioModel?) {
        audioView.context?.run {
            Toast.makeText(this, R.string.error_play_audio, Toast.LENGTH_SHORT).show()
        }
    }
}
