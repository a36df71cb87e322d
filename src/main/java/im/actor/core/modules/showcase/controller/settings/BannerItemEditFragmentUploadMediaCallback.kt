/*
 * Settles the promise with a (fileId, accessHash) pair when the two-argument onUploaded fires; the
 * other three callbacks do nothing, so progress updates never touch the resolver.
 */
package im.actor.core.modules.showcase.controller.settings

import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.PromiseResolver

class BannerItemEditFragmentUploadMediaCallback(private val resolver: PromiseResolver<Pair<Long, Long>>) : UploadFileCallback {

    override fun onUploaded(fileId: Long, accessHash: Long) {
        resolver.result(Pair(fileId, accessHash))
    }

    override fun onNotUploading() {
    }

    override fun onUploaded() {
    }

    override fun onUploading(progress: Float) {
    }
}
