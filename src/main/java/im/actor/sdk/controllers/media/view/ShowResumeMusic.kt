/*
 * Restores the pause icon on resume, only for this view's message.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.Message
import im.actor.sdk.R

internal fun VoiceView.showResumeMusic(currentMessage: Message) {
    if (currentMessage.rid != currentId) {
        return
    }
    binding.voiceActionBTN.setImageResource(R.drawable.ic_pause_music)
}
