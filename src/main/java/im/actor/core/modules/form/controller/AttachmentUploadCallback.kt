/*
 * Handles one file upload in a batch of form photo and video uploads. Progress reports from the
 * whole batch go into a map keyed by upload id. They are averaged over the queue size and drawn on
 * the main thread by UploadingProgressUpdate. When an upload finishes, the form element's ext map
 * gets a JSON description of the remote file, a placeholder message is posted and a shared counter
 * rises. The resolver completes when that counter reaches the photo and video total.
 */
package im.actor.core.modules.form.controller

import android.graphics.Bitmap

import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson

import im.actor.core.api.ApiFileLocation
import im.actor.core.entity.FileReference
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.PhotoContent
import im.actor.core.modules.form.entity.VideoContent
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.crypto.Base64Utils
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.util.ProgressDialog

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Ref holders are shared with the code that creates this callback, so the file, bitmaps, size
 * and duration are read when a callback fires, not at construction.
 */
class AttachmentUploadCallback(
    private val progressMap: MutableMap<Long, Float>,
    private val rid: Long,
    private val maxQueueSize: Ref.IntRef,
    private val fragment: BuilderFragment,
    private val progressDialog:   Ref.ObjectRef<ProgressDialog?>,
    private val field: BaseFormElement<*>,
    private val file: Ref.ObjectRef<File?>,
    private val size: Ref.LongRef,
    private val bmp: Ref.ObjectRef<Bitmap?>,
    private val fastThumbData: Ref.ObjectRef<ByteArray?>,
    private val fastThumb: Ref.ObjectRef<Bitmap?>,
    private val duration: Ref.IntRef,
    private val uploadedCount: Ref.IntRef,
    private val photos: List<BaseFormElement<*>>,
    private val videos: List<BaseFormElement<*>>,
    private val resolver: PromiseResolver<List<BaseFormElement<*>>>
) : UploadFileCallback {
    override fun onUploading(progress: Float) {
        progressMap[rid] = progress
        val sum = Ref.FloatRef()
        // diff starts at the queue size and drops by one per map entry, ending as the count of
        // uploads with no entry. Example: queue 3 with entries 0.5 and 0.2 gives diff 1 and sum
        // 1.7, shown as 56.
        var diff = maxQueueSize.element
        for ((_, value) in progressMap) {
            diff--
            sum.element += value
        }
        // uploads not yet reported count as finished
        for (i in 0 until diff) {
            sum.element += 1.0f
        }
        // The dialog is updated on the main dispatcher within the fragment's lifecycle scope.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            UploadingProgressUpdate(fragment, progressDialog, sum, maxQueueSize).invoke()
        }
    }

    override fun onUploaded(fileId: Long, accessHash: Long) {
        // file.element must be non-null here because its name is read with !!. Missing bitmap or
        // thumbnail dimensions are stored as 0.
        field.ext.remove("localPath")
        // 23: photo element, 24: video element
        if (field.type == 23) {
            field.ext["photoContent"] =
                Gson().toJson(
                    PhotoContent(
                        fileId, accessHash, file.element!!.name, size.element,
                        bmp.element?.width?.toLong() ?: 0, bmp.element?.height?.toLong() ?: 0,
                        Base64Utils.toBase64(fastThumbData.element),
                        fastThumb.element?.width?.toLong() ?: 0, fastThumb.element?.height?.toLong() ?: 0
                    )
                )
        } else if (field.type == 24) {
            field.ext["videoContent"] =
                Gson().toJson(
                    VideoContent(
                        fileId, accessHash, file.element!!.name, size.element,
                        bmp.element?.width?.toLong() ?: 0,
                        bmp.element?.height?.toLong() ?: 0, duration.element.toLong(),
                        Base64Utils.toBase64(fastThumbData.element),
                        fastThumb.element?.width?.toLong() ?: 0, fastThumb.element?.height?.toLong() ?: 0
                    )
                )
        }
        // Removing this upload's entry makes later sums from other uploads count it as complete
        // through the diff loop.
        uploadedCount.element++
        progressMap.remove(rid)

        // Unlike the ext branch above, any type other than 23 builds video content here.
        val documentContent: DocumentContent = if (field.type == 23) {
            im.actor.core.entity.content.PhotoContent.createRemotePhoto(
                FileReference(
                    ApiFileLocation(fileId, accessHash), file.element!!.name,
                    size.element.toInt()
                ), 
                bmp.element?.width ?: 0, 
                bmp.element?.height ?: 0,
                FastThumb(
                    fastThumb.element?.width ?: 0, 
                    fastThumb.element?.height ?: 0,
                    fastThumbData.element
                ), null
            )
        } else {
            im.actor.core.entity.content.VideoContent.createRemoteVideo(
                FileReference(
                    ApiFileLocation(fileId, accessHash), file.element!!.name,
                    size.element.toInt()
                ), bmp.element?.width ?: 0, bmp.element?.height ?: 0,
                duration.element,
                FastThumb(
                    fastThumb.element?.width ?: 0, 
                    fastThumb.element?.height ?: 0,
                    fastThumbData.element
                ), null, null
            )
        }

        fragment.module.addFakeDocMessage(fragment.peer, documentContent, fileId)

        // Only the upload that brings the shared count to the photo and video total resolves the
        // batch.
        if (uploadedCount.element == photos.size + videos.size) {
            resolver.tryResult(photos)
        }
    }

    override fun onNotUploading() {

    }
}
