/*
 * Shows the UI for a newly started track: picks one of two seek bars, shows the timer with the
 * total length, and sets the pause icon.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.Message
import im.actor.core.entity.content.VoiceContent
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

internal fun VoiceView.showPlayNewMusic(currentMessage: Message) {
    if (currentMessage.rid != currentId) {
        return
    }
    // isOldContent decides which of the two seek bars is shown; showProgress uses the same flag to
    // pick the bar it updates.
    if (isOldContent) {
        binding.voiceSB2.visible()
        binding.voiceSB.gone()
    } else {
        binding.voiceSB.visible()
        binding.voiceSB2.gone()
    }
    // Integer division: a duration of 4500 gives 4, and anything under 1000 gives 0, which shows
    // the not-computed string.
    val duration = (currentMessage.content as VoiceContent).duration / 1000
    binding.voiceTimer.text = if (duration != 0) LayoutUtil.formatNumber("00:00 / " + ActorSDKMessenger.messenger().formatter.formatDuration(duration)) else context.getString(
        R.string.media_not_compute)
    binding.voiceTimer.visible()
    binding.voiceActionBTN.setImageResource(R.drawable.ic_pause_music)
}
