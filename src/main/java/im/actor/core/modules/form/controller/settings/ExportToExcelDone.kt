/*
 * Completes and dismisses the progress dialog, then shows the Excel file name as a visible link
 * that opens the file when clicked, and toasts done.
 */
package im.actor.core.modules.form.controller.settings

import android.view.View
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

internal fun exportToExcelDone(progressDialog: ProgressDialog, fragment: ExportFragment, filename: String) {
    progressDialog.complete()
    progressDialog.dismiss()

    fragment.openFileExcel.text = filename
    fragment.openFileExcel.setOnClickListener { fragment.openFile(filename) }
    fragment.openFileExcel.visibility = View.VISIBLE

    fragment.toast(R.string.done)
}
