/*
 * Binds a voice view in its uploaded state: it hides progress, resets currentId to 0, disables
 * view clicks and calls setVoice.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.Peer
import im.actor.sdk.util.gone

fun bindUploaded(view: VoiceView, peer: Peer, fileId: Long?, pickMode: Boolean) {
    with(view) {
        binding.voiceProgressBar.gone()
        currentId = 0
        isClickable = false
        setVoice(peer, fileId, pickMode)
    }
}
