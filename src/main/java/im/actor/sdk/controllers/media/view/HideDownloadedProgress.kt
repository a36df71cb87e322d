/*
 * Hides the voice progress bar of a VoiceView.
 */
package im.actor.sdk.controllers.media.view

import im.actor.sdk.util.gone

internal class HideDownloadedProgress(private val view: VoiceView) {
    fun run() {
        val voiceProgressBar = view.binding.voiceProgressBar
        voiceProgressBar.gone()
    }
}
