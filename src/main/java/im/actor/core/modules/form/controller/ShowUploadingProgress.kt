/*
 * Resets the shared progress dialog to 0 of 100 with the uploading label. Nothing happens if the
 * fragment is hidden or no dialog is held.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog
import kotlin.jvm.internal.Ref

fun showUploadingProgress(
    fragment: EntryPagesEditorFragment,
    progressDialog: Ref.ObjectRef<ProgressDialog>
) {
    if (fragment.isVisible) {
        progressDialog.element?.setProgress(
            100,
            0,
            fragment.getString(R.string.form_uploading)
        )
    }
}
