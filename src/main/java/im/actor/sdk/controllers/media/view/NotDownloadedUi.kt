/*
 * Shows a voice message that is not yet downloaded: the default UI plus a download button. Tapping
 * the button, or the whole view when not in pick mode, starts downloading the remote file if
 * read/write storage permission is held. Otherwise it shows a long toast.
 */
package im.actor.sdk.controllers.media.view

import android.widget.Toast
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.FileSource
import im.actor.core.entity.content.VoiceContent
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.visible

internal class NotDownloadedUi(
    private val view: VoiceView,
    private val voice: VoiceContent?,
    private val pickMode: Boolean,
    private val source: FileSource
) {
    fun run() {
        view.setDefaultUi(voice)

        val voiceActionBTN = view.binding.voiceActionBTN
        voiceActionBTN.setImageResource(R.drawable.ic_download)
        voiceActionBTN.visible()

        val context = voiceActionBTN.context
        voiceActionBTN.setOnClickListener {
            if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
                // Assumes source is a FileRemoteSource; its file reference is handed to the
                // messenger for downloading.
                ActorSDKMessenger.messenger().startDownloading((source as FileRemoteSource).getFileReference())
            } else {
                Toast.makeText(context, R.string.no_storage_permission, Toast.LENGTH_LONG).show()
            }
        }

        // In pick mode, the view's own click listener is left as it was.
        if (!pickMode) {
            view.setOnClickListener {
                if (PermissionDisclosureActivity.hasReadWritePermission(view.context)) {
                    ActorSDKMessenger.messenger().startDownloading((source as FileRemoteSource).getFileReference())
                } else {
                    Toast.makeText(view.context, R.string.no_storage_permission, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
