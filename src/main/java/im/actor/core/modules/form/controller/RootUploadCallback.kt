/*
 * Tracks the upload of one file attached to a form field outside any table. Each instance writes
 * its rid's progress into a progressMap shared with the other callbacks, works out overall
 * progress across maxQueueSize files, and posts it to the shared progress dialog on the main
 * thread. When its file finishes, it records a FileData with record index -1, removes its rid, and
 * resolves the shared promise once the map is empty.
 */
package im.actor.core.modules.form.controller

import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RootUploadCallback(
    private val progressMap: MutableMap<Long, Float>,
    private val rid: Long,
    private val maxQueueSize: Ref.IntRef,
    private val fragment: EntryPagesEditorFragment,
    private val progressDialog: Ref.ObjectRef<ProgressDialog?>,
    private val allFileDataInRoot: ArrayList<FileData>,
    private val field: BaseFormElement<*>,
    private val resolver: PromiseResolver<Void?>
) : UploadFileCallback {


    override fun onUploading(progress: Float) {
        progressMap[rid] = progress

        // Starts from the total file count and subtracts one for each rid still in the map, which
        // leaves the number of files counted as finished.
        var allSize = maxQueueSize.element
        val progressSum = Ref.FloatRef()

        for ((_, progress) in progressMap) {
            allSize--
            progressSum.element += progress
        }

        // files no longer in the map have finished uploading
        for (i in 0 until allSize) {
            // For example, with 3 files and the map holding 0.5 and 0.2, allSize ends at 1 and the
            // sum is 1.7, so the dialog shows 56.
            progressSum.element += 1F
        }


        // The upload callback may run off the main thread, so the dialog update is posted to the
        // main thread and skipped while the fragment is hidden.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            if (fragment.isVisible) {
                progressDialog.element?.setProgress(
                    100,
                    (progressSum.element / maxQueueSize.element * 100).toInt(),
                    fragment.getString(R.string.form_uploading)
                )
            }
        }

    }

    override fun onUploaded() {
        allFileDataInRoot.add(FileData(field.tag, rid, -1, ""))
        progressMap.remove(rid)
        // This check only sees rids currently in the map, so it passes once every file that has
        // reported progress has finished.
        if (progressMap.isEmpty())
            resolver.tryResult(null)

    }

    override fun onNotUploading() {
    }
}
