/*
 * Shows load progress in a ProgressDialog that is created on the first onProgress and dismissed on
 * completion, cancellation or failure. Each callback posts its work to the main thread, so the
 * dialog is only touched there.
 */
package im.actor.core.modules.showcase.util

import android.content.Context

import im.actor.runtime.Runtime
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

open class ShowcaseDefaultLoadCallback(private val context: Context, private var title: String?,
                                  private val needCancelBTN: Boolean,
                                  private val onCancelClicked: (() -> Unit)?): ShowcaseLoadCallback {

    private var progressDialog: ProgressDialog? = null
    init {
        // A null title falls back to a string resource.
        if (title == null){
            title = context.getString(R.string.progress_show_case_data)
        }
    }

    override fun onProgress(max: Int?, value: Int?, cancelFunction: (Unit) -> Unit) {
        Runtime.postToMainThread {
            // The dialog is made once and then reused; with needCancelBTN, its cancel action runs
            // the loader's cancelFunction first and then onCancelClicked if it is set.
            if (progressDialog == null) {
                progressDialog = if (needCancelBTN) {
                    ProgressDialog(context) {
                        cancelFunction.invoke(Unit)
                        onCancelClicked?.invoke()
                    }
                } else {
                    ProgressDialog(context, null)
                }
            }

            // Null max and value become 1 and 0, which shows an empty bar.
            progressDialog!!.setProgress(max ?: 1, value ?: 0, title)
        }
    }

    override fun onComplete() {
        Runtime.postToMainThread {
            // Completion fills the bar and dismisses the dialog, and
            // nothing happens if onProgress never ran.
            progressDialog?.setProgress(1, 1, title)
            progressDialog?.dismiss()
        }
    }

    /**
     * Cancel and failure dismiss the dialog without filling the bar.
     */
    override fun onCancelled() {
        Runtime.postToMainThread {
            progressDialog?.dismiss()
        }
    }

    override fun onFailed() {
        Runtime.postToMainThread {
            progressDialog?.dismiss()
        }
    }

}
