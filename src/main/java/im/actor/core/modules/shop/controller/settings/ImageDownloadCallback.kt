/*
 * Once an uploaded image's file is reported downloaded, updates the edit fragment on the main
 * thread. It binds the avatar if an avatar upload is pending, and otherwise marks the image
 * uploaded in the image adapter.
 */
package im.actor.core.modules.shop.controller.settings

import android.graphics.Bitmap
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Runtime
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R

class ImageDownloadCallback(var fragment: EditProductFragment, val bmp:Bitmap, val fileId:Long) : FileVMCallback {

    override fun onNotDownloaded() {
        fragment.toastLong(R.string.error_connection)
    }

    override fun onDownloaded(reference: FileSystemReference) {
        // The fragment and adapter are touched only inside the posted block.
        Runtime.postToMainThread {
            if (fragment.isUploadingAvatar) {
                // The flag is cleared first, so the next downloaded image goes to the adapter.
                fragment.isUploadingAvatar = false
                fragment.bindAvatar(bmp,fileId)
            } else {
                fragment.imageAdapter?.onImageUploaded(fileId)
            }
        }
    }

    override fun onDownloading(progress: Float) {

    }
}
