/*
 * List-mode UpdateUi callbacks that, for events about the view's own message only, mostly just
 * swap the action icon between play and pause. A stopped track restores the default UI and action,
 * removes the updater and unbinds. Service stop and errors only show the play icon, leaving the
 * updater and binding in place; errors also toast.
 */
package im.actor.sdk.controllers.media.view

import android.widget.Toast
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.audio.controller.UpdateUi
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel

internal class AudioViewListModeUi(
    private val audioView: AudioView,
    private val serviceInstance: AudioPlayerService,
    private val doc: DocumentContent,
    private val peer: Peer,
    private val pickMode: Boolean
) : UpdateUi {

    override fun onPlayNewMusic(currentAudio: AudioModel?) {
        ((currentAudio?.takeIf { it.messageId == audioView.currentId }) ?: return)

        audioView.binding.musicActionIV.setImageResource(R.drawable.ic_pause_music)
    }

    override fun onStopMusic(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        // The updater is removed before the view resets and unbinds, so no further callbacks reach
        // this object.
        serviceInstance.removeUpdater(audioView.parentName)
        audioView.setDefaultUi(doc)
        audioView.setDefaultMusicAction(peer, audioView.currentId, pickMode)
        audioView.unbindService()
    }

    override fun onResumeMusic(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        audioView.binding.musicActionIV.setImageResource(R.drawable.ic_pause_music)
    }

    override fun onPauseMusic(currentAudio: AudioModel?) {
        ((currentAudio?.takeIf { it.messageId == audioView.currentId }) ?: return)

        audioView.binding.musicActionIV.setImageResource(R.drawable.ic_play_music)
    }

    /**
     * Unlike onStopMusic, this keeps the updater registered and the service bound.
     */
    override fun onStopService(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        audioView.binding.musicActionIV.setImageResource(R.drawable.ic_play_music)
    }

    override fun onError(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        audioView.binding.musicActionIV.setImageResource(R.drawable.ic_play_music)
        audioView.context?.run {
            Toast.makeText(this, R.string.error_play_audio, Toast.LENGTH_SHORT).show()
        }
    }
}
