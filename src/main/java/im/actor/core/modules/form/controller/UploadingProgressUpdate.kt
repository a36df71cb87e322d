/*
 * Turns the summed upload progress into a percentage of the queue size. For example, a sum of 1.7
 * over 3 uploads gives 56. Nothing happens unless the fragment is visible and the dialog is
 * non-null.
 */
package im.actor.core.modules.form.controller

import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

import kotlin.jvm.internal.Ref

class UploadingProgressUpdate(
    private val fragment: BuilderFragment,
    private val progressDialog: Ref.ObjectRef<ProgressDialog?>,
    private val progressSum: Ref.FloatRef,
    private val maxQueueSize: Ref.IntRef
) {

    operator fun invoke() {
        if (fragment.isVisible) {
            progressDialog.element?.setProgress(
                100,
                (progressSum.element / maxQueueSize.element * 100).toInt(),
                fragment.getString(R.string.form_uploading)
            )
        }
    }
}
