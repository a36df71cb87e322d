package im.actor.core.modules.survey.controller.settings

import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

/**
 * How far an export has come: done of size questions.
 */
internal fun updateCsvProgress(progressDialog: ProgressDialog, size: Int, done: Int, fragment: ExportFragment) {
    progressDialog.setProgress(size, done, fragment.getString(R.string.progress_exporting))
}

internal fun updateExcelProgress(progressDialog: ProgressDialog, size: Int, done: Int, fragment: ExportFragment) {
    updateCsvProgress(progressDialog, size, done, fragment)
}

/**
 * The export failed: the progress closes and the error shows.
 */
internal fun showCsvError(progressDialog: ProgressDialog, fragment: ExportFragment) {
    progressDialog.dismiss()
    fragment.toast(R.string.error)
}

internal fun showExcelError(progressDialog: ProgressDialog, fragment: ExportFragment) {
    showCsvError(progressDialog, fragment)
}
