/*
 * Ends a failed export by dismissing the progress dialog and showing an error toast.
 */
package im.actor.core.modules.form.controller.settings

import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

internal fun failExport(progressDialog: ProgressDialog, fragment: ExportFragment) {
    progressDialog.dismiss()
    fragment.toast(R.string.error)
}
