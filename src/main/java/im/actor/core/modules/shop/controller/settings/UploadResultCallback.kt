/*
 * Resolves the promise when the upload finishes. Progress and not-uploading reports are ignored
 * and leave the promise pending.
 */
package im.actor.core.modules.shop.controller.settings

import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.PromiseResolver

class UploadResultCallback(private val resolver: PromiseResolver<Unit>) : UploadFileCallback {

    override fun onUploading(progress: Float) {

    }

    override fun onNotUploading() {

    }

    override fun onUploaded() {
        resolver.result(null)
    }

}
