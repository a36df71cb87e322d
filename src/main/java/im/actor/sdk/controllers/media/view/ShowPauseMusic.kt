/*
 * Switches the action button to the play icon on pause, only for this view's message.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.Message
import im.actor.sdk.R

internal fun VoiceView.showPauseMusic(currentMessage: Message) {
    if (currentMessage.rid != currentId) {
        return
    }
    binding.voiceActionBTN.setImageResource(R.drawable.ic_play_music)
}
