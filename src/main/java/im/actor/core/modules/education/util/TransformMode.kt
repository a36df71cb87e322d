/*
 * Loads an item's avatar into an ImageView with Coil once the messenger has the file locally.
 * avatarBindings keeps each view's current file binding, so a rebind or a finished download can
 * detach the old one. Because it is weak, entries for views that are gone drop out.
 */
package im.actor.core.modules.education.util

import android.widget.ImageView
import coil.load
import coil.transform.RoundedCornersTransformation
import im.actor.core.api.ApiFileLocation
import im.actor.core.entity.FileReference
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Screen
import java.io.File
import java.util.WeakHashMap

private val avatarBindings = WeakHashMap<ImageView, FileVM>()

/**
 * How an item's avatar is drawn.
 */
enum class TransformMode {
    None, Rounded
}

/**
 * Shows the uploaded avatar file once it is downloaded; nothing without a file.
 */
fun ImageView.bindAvatar(fileId: Long?, accessHash: Long?, fileName: String?, fileSize: Int?, isEdit: Boolean,
                         mode: TransformMode = TransformMode.None) {
    // A recycled view must not receive the previous file's download. Detaching first stops that
    // callback.
    avatarBindings.remove(this)?.detach()
    if (fileId == null || accessHash == null) return
    var done = false
    // A missing name falls back to "avatar" and a missing size to 0.
    val vm = messenger().bindFile(FileReference(ApiFileLocation(fileId, accessHash), fileName ?: "avatar", fileSize ?: 0), true, object : FileVMCallback {
        override fun onNotDownloaded() {}

        override fun onDownloading(progress: Float) {}

        override fun onDownloaded(reference: FileSystemReference) {
            // onDownloaded can run before bindFile returns, when nothing is stored in
            // avatarBindings yet. The flag lets the line after bindFile detach the binding in that
            // case.
            done = true
            avatarBindings.remove(this@bindAvatar)?.detach()
            load(File(reference.descriptor)) {
                // In edit mode the bitmap is loaded without hardware bitmaps.
                allowHardware(!isEdit)
                // Rounded mode clips the corners at 8 dp, converted to pixels.
                if (mode == TransformMode.Rounded) transformations(RoundedCornersTransformation(Screen.dp(8f).toFloat()))
            }
        }
    })
    // Only a download still pending keeps its binding in the map.
    if (done) vm.detach() else avatarBindings[this] = vm
}
