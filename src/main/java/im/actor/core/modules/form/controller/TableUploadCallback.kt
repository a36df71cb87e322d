/*
 * Tracks the upload of one file that belongs to a row of a form table. It shares a progressMap,
 * the maxQueueSize counter, the dialog holder and the promise resolver with the other callbacks in
 * the same batch. On each progress report it stores its own fraction and recomputes the batch
 * total, counting files missing from the map as complete, then updates the dialog on the main
 * thread. On completion it records the element tag, rid, row index and table tag in
 * allFileDataInTables and removes its rid. When no rids remain, it resolves the promise.
 */
package im.actor.core.modules.form.controller

import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementTable
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TableUploadCallback(
    private val progressMap: MutableMap<Long, Float>,
    private val rid: Long,
    private val maxQueueSize: Ref.IntRef,
    private val fragment: EntryPagesEditorFragment,
    private val progressDialog: Ref.ObjectRef<ProgressDialog?>,
    private val allFileDataInTables: ArrayList<FileData>,
    private val field: BaseFormElement<*>,
    private val index: Int,
    private val table: FormElementTable,
    private val resolver: PromiseResolver<Void?>
) : UploadFileCallback {


        override fun onUploading(progress: Float) {
            progressMap[rid] = progress

            // Each rid still uploading takes one off this count. What remains is the number of
            // files already removed from the map, and each of these adds a full 1.
            var allSize = maxQueueSize.element
            val progressSum = Ref.FloatRef()

            for ((_, progress) in progressMap) {
                allSize--
                progressSum.element += progress
            }

            // files no longer in the map have finished uploading
            for (i in 0 until allSize) {
                // For example, with 4 files and the map holding 0.25, the sum is 3.25 and the
                // dialog shows 81.
                progressSum.element += 1F
            }


            // The dialog is touched only on the main thread and only while the fragment is
            // visible, because the progress callback can arrive from elsewhere.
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
        // Unlike root uploads, this keeps the row index and table tag so the file can be matched
        // back to its table record.
        allFileDataInTables.add(FileData(field.tag, rid, index, table.tag))
        progressMap.remove(rid)
        // The promise settles when the last rid in the map is removed, which covers only the rids
        // that have already reported progress.
        if (progressMap.isEmpty())
            resolver.tryResult(null)

    }

    override fun onNotUploading() {
    }
}
