/*
 * Chat-mode UpdateUi callbacks for an AudioView. Each callback first drops events whose track is
 * not the view's currentId. Start and resume post updateSeekBarTask every 250 ms, while pause
 * removes it. Stop and error cancel the task, null the handler and task, restore the default UI
 * and action, and unbind. Stop and error also remove this updater from the service, while
 * onStopService does not.
 */
package im.actor.sdk.controllers.media.view

import android.view.View
import android.widget.Toast
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.audio.controller.UpdateUi
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil

internal class AudioViewChatModeUi(
    private val audioView: AudioView,
    private val doc: DocumentContent,
    private val peer: Peer,
    private val pickMode: Boolean,
    private val serviceInstance: AudioPlayerService
) : UpdateUi {

    override fun onStopService(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        // Callbacks are removed before the handler is nulled; after nulling, the pending task
        // could no longer be reached to cancel it.
        audioView.updateSeekBarTask
            ?.let { audioView.updateSeekBarHandler?.removeCallbacks(it) }

        // With handler and task null, later resume or new-play callbacks post nothing until the
        // view is bound again.
        audioView.updateSeekBarHandler = null
        audioView.updateSeekBarTask = null
        audioView.setDefaultUi(doc)
        audioView.setDefaultMusicAction(
            peer = peer,
            currentId = audioView.currentId,
            pickMode = pickMode
        )
    }

    override fun onPlayNewMusic(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { audioModel ->
                audioModel.messageId == audioView.currentId
            }
            ?: return

        with(audioView) {
            binding.singerName.visibility = View.INVISIBLE
            binding.musicSB.visibility = View.VISIBLE

            // A duration of 0 shows the not-computed string; otherwise the timer starts at 00:00
            // over the formatted duration.
            binding.musicTimer.text =
                if (currentAudio.duration != 0)
                    LayoutUtil.formatNumber(
                        "00:00" + " / " + ActorSDKMessenger.messenger().formatter.formatDuration(currentAudio.duration)
                    )
                else
                    context.getString(R.string.media_not_compute)

            binding.musicTimer.visibility = View.VISIBLE

            updateSeekBarTask
                ?.let { audioView.updateSeekBarHandler?.postDelayed(it, 250) }

            binding.musicActionIV.setImageResource(R.drawable.ic_pause_music)
        }
    }

    override fun onStopMusic(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        // The updater is registered under parentName, so removing it first stops the service from
        // calling this object after unbinding.
        serviceInstance.removeUpdater(audioView.parentName)

        audioView.updateSeekBarTask
            ?.let { audioView.updateSeekBarHandler?.removeCallbacks(it) }

        audioView.updateSeekBarHandler = null
        audioView.updateSeekBarTask = null

        audioView.unbindService()
        audioView.setDefaultUi(doc)
        audioView.setDefaultMusicAction(
            peer = peer,
            currentId = audioView.currentId,
            pickMode = pickMode
        )
    }

    override fun onResumeMusic(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        with(audioView) {
            binding.musicActionIV.setImageResource(R.drawable.ic_pause_music)
            updateSeekBarTask
                ?.let { audioView.updateSeekBarHandler?.postDelayed(it, 250) }
        }
    }

    override fun onPauseMusic(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        with(audioView) {
            binding.musicActionIV.setImageResource(R.drawable.ic_play_music)
            updateSeekBarTask
                ?.let { audioView.updateSeekBarHandler?.removeCallbacks(it) }
        }
    }

    override fun onError(currentAudio: AudioModel?) {
        currentAudio
            ?.takeIf { it.messageId == audioView.currentId }
            ?: return

        serviceInstance.removeUpdater(audioView.parentName)

        audioView.updateSeekBarTask
            ?.let { audioView.updateSeekBarHandler?.removeCallbacks(it) }

        audioView.updateSeekBarHandler = null
        audioView.updateSeekBarTask = null

        audioView.unbindService()

        audioView.setDefaultUi(doc)
        audioView.setDefaultMusicAction(
            peer = peer,
            currentId = audioView.currentId,
            pickMode = pickMode
        )

        // context may be null once the view is detached, in which case no toast is shown.
        audioView.context?.run {
            Toast.makeText(this, R.string.error_play_audio, Toast.LENGTH_SHORT).show()
        }
    }
}
