/*
 * Sends the fixed values 100 and 0 with the uploading label to the shared dialog. This happens
 * only while the fragment is visible; a null dialog is skipped.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

import kotlin.jvm.internal.Ref

class UploadProgressComplete(
    private val fragment: BuilderFragment,
    private val progressDialog: Ref.ObjectRef<ProgressDialog?>
) {

    operator fun invoke() {
        if (fragment.isVisible) {
            progressDialog.element?.setProgress(
                100,
                0,
                fragment.getString(R.string.form_uploading)
            )
        }
    }
}
