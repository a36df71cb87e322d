/*
 * Shows the downloading state of a voice message: a visible progress bar plus a cross button that
 * cancels the download by file id.
 */
package im.actor.sdk.controllers.media.view

import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.FileSource
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.visible

internal class DownloadingUi(
    private val view: VoiceView,
    private val progress: Float,
    private val pickMode: Boolean,
    private val source: FileSource
) {
    fun run() {
        val voiceProgressBar = view.binding.voiceProgressBar
        voiceProgressBar.visible()
        // Progress becomes an integer with two added steps; for example, 0.5 gives 50 + 1 = 51,
        // then 52.
        voiceProgressBar.setValue(((progress * 100) + 1).toInt() + 1)

        val voiceActionBTN = view.binding.voiceActionBTN
        voiceActionBTN.setImageResource(R.drawable.ic_cross)
        voiceActionBTN.visible()

        voiceActionBTN.setOnClickListener {
            // Assumes source is a FileRemoteSource; its file reference supplies the id to cancel.
            ActorSDKMessenger.messenger().cancelDownloading((source as FileRemoteSource).getFileReference().getFileId())
        }
        if (!pickMode)  {
            view.setOnClickListener(null)
        }
    }
}
