/*
 * Hides the progress bar, resets currentId to 0 and makes the view unclickable, then runs setVoice
 * again with the given peer, file id and pick mode.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.Peer
import im.actor.sdk.util.gone

internal class RebindTask(
    private val view: VoiceView,
    private val peer: Peer?,
    private val fileId: Long?,
    private val pickMode: Boolean
) {
    fun run() {
        val voiceProgressBar = view.binding.voiceProgressBar
        voiceProgressBar.gone()
        view.currentId = 0L
        view.setClickable(false)
        view.setVoice(peer, fileId, pickMode)
    }
}
