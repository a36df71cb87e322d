/*
 * Refreshes the export progress dialog with the total entry count and the current value of a
 * counter shared with the caller. The counter is read at call time, so each run shows the latest
 * count.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.core.modules.form.storage.EntryModel
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

import kotlin.jvm.internal.Ref

internal class ExportCsvProgressSuspend(
    private val progressDialog: ProgressDialog,
    private val entries: List<EntryModel>,
    private val progressValue: Ref.IntRef,
    private val fragment: ExportFragment
) {
    fun run() {
        progressDialog.setProgress(
            entries.size,
            (progressValue.element),
            fragment.getString(R.string.progress_exporting)
        )
    }
}
