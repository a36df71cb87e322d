/*
 * Finishes a PDF export: closes the progress dialog, shows the file name on the PDF link, which
 * opens the file on click, and toasts done.
 */
package im.actor.core.modules.form.controller.settings

import android.view.View
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

internal fun finishPdfExport(progressDialog: ProgressDialog, fragment: ExportFragment, filename: String) {
    progressDialog.complete()
    progressDialog.dismiss()

    fragment.openFilePDF.text = filename
    fragment.openFilePDF.setOnClickListener { fragment.openFile(filename) }
    fragment.openFilePDF.visibility = View.VISIBLE

    fragment.toast(R.string.done)
}
