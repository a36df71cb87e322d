/*
 * Seek bar listener for chat mode, where seek bar progress is in milliseconds and duration is in
 * seconds. While the user drags, the timer label updates, and the polling task on
 * updateSeekBarHandler is paused. On release it seeks the service and restarts polling only if the
 * track is still playing.
 */
package im.actor.sdk.controllers.media.view

import android.widget.SeekBar
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil

internal class AudioViewChatModeSeekListener(
    private val audioView: AudioView,
    private val duration: Int,
    private val currentAudio: AudioModel,
    private val serviceInstance: AudioPlayerService
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // progress is divided by 1000 to get seconds, so a progress of 65000 against a duration of
        // 180 shows 65 s over 180 s.
        audioView.binding.musicTimer.text =
            LayoutUtil.formatNumber(
                "${ActorSDKMessenger.messenger().formatter.formatDuration(progress / 1000)} " +
                        "/ ${ActorSDKMessenger.messenger().formatter.formatDuration(duration)}"
            )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        audioView.updateSeekBarTask
            ?.let { audioView.updateSeekBarHandler?.removeCallbacks(it) }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        seekBar
            ?: return

        currentAudio
            .takeIf { it.messageId == audioView.currentId }
            ?: return

        // duration is scaled to milliseconds for the comparison; with duration 180, a progress of
        // 180000 or more seeks to max - 10 instead.
        if (seekBar.progress < (duration * 1000))
            serviceInstance.seekTo(seekBar.progress)
        else
            serviceInstance.seekTo(seekBar.max - 10)

        audioView.updateSeekBarTask
            ?.let { audioView.updateSeekBarHandler?.removeCallbacks(it) }

        // Polling resumes only while playing, so a paused track's bar stays where the user left
        // it.
        if (serviceInstance.isPlaying) {
            audioView.updateSeekBarTask
                ?.let { audioView.updateSeekBarHandler?.postDelayed(it, 250) }
        }
    }
}
