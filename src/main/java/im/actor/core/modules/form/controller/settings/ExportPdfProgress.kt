package im.actor.core.modules.form.controller.settings

import im.actor.core.modules.form.storage.EntryModel
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

/**
 * progressValue is a shared one-element counter; returns the count before incrementing, e.g. 0,
 * then 1.
 */
internal fun exportPdfProgress(progressDialog: ProgressDialog, entries: List<EntryModel>, progressValue: IntArray, fragment: ExportFragment): Int {
    val currentProgress = progressValue[0]
    progressDialog.setProgress(entries.size, currentProgress, fragment.getString(R.string.progress_exporting))
    progressValue[0]++
    return currentProgress
}
