/*
 * Upload callback that resolves a promise with the uploaded file's id and access hash, paired in
 * that order. Progress and the no-argument events are ignored.
 */
package im.actor.core.modules.network.controller

import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.PromiseResolver

class UploadPicCallback(private val resolver: PromiseResolver<Pair<Long, Long>>) : UploadFileCallback {

    override fun onUploaded(fileId: Long, accessHash: Long) {
        resolver.result(Pair(fileId, accessHash))
    }

    override fun onNotUploading() {}
    override fun onUploaded() {}

    override fun onUploading(progress: Float) {}

}
