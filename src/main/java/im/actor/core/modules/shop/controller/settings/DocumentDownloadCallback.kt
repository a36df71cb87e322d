/*
 * Reacts to the download state of a product document. A finished file is opened through an intent,
 * a missing one starts a download of the given file reference, and progress reports only show a
 * toast.
 */
package im.actor.core.modules.shop.controller.settings

import im.actor.core.entity.FileReference
import im.actor.core.entity.content.DocumentContent
import im.actor.core.viewmodel.FileCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.util.ActorSDKMessenger

class DocumentDownloadCallback(private val fragment: EditProductFragment, private val doc: DocumentContent, private val location: FileReference) : FileCallback {

    /**
     * The toast is shown on every progress report, not just the first.
     */
    override fun onDownloading(progress: Float) {
        fragment.toast(R.string.downloading)
    }

    override fun onDownloaded(reference: FileSystemReference?) {
        // A null reference starts no activity.
        reference?.apply {
            fragment.startActivity(Intents.openDoc(fragment.context, doc.name, descriptor))
        }
    }

    override fun onNotDownloaded() {
        ActorSDKMessenger.messenger().startDownloading(location)
        fragment.toast(R.string.downloading)
    }
}
