package im.actor.core.modules.form.controller.settings

import im.actor.core.modules.form.storage.EntryModel
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

/**
 * Shows how many of the entries are exported so far.
 */
internal fun showEntryProgress(progressDialog: ProgressDialog, entries: List<EntryModel>, progress: Int, fragment: ExportFragment) {
    progressDialog.setProgress(entries.size, progress, fragment.getString(R.string.progress_exporting))
}
