/*
 * Finishes a successful export on screen by closing the progress dialog and showing the file name
 * as a link that opens the file. It then shows a done toast.
 */
package im.actor.core.modules.form.controller.settings

import android.view.View

import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

internal class ExportCsvDoneSuspend(
    private val progressDialog: ProgressDialog,
    private val fragment: ExportFragment,
    private val filename: String
) {
    fun run() {
        progressDialog.complete()
        progressDialog.dismiss()
        fragment.openFileCSV.text = filename
        fragment.openFileCSV.setOnClickListener { fragment.openFile(filename) }
        fragment.openFileCSV.visibility = View.VISIBLE
        fragment.toast(R.string.done)
    }
}
