/*
 * Moves the visible seek bar to the reported progress for this view's message.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.Message

internal fun VoiceView.showProgress(currentMessage: Message, progress: Int) {
    // Values above 100 are dropped, and no update happens while isTouching is set.
    if (currentMessage.rid != currentId || progress > 100 || isTouching) {
        return
    }
    if (isOldContent) {
        binding.voiceSB2.progress = progress
    } else {
        binding.voiceSB.progress = progress
    }
}
