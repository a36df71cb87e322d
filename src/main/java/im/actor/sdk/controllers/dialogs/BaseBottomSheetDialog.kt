/*
 * Bottom sheet dialog base that remembers its content view so subclasses can show snackbars on it,
 * and wraps promises in a progress dialog. Each execute overload first checks
 * GlobalUtils.isConnecting(). If that is true, it only shows the connection error snackbar.
 * Otherwise it shows a ProgressDialog and closes it through dismissDialog once the promise
 * resolves or fails. The same promise comes back in both cases, so callers keep chaining on it.
 */
package im.actor.sdk.controllers.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.ProgressDialog

open class BaseBottomSheetDialog : BottomSheetDialog {

    /**
     * Holds the context given to the constructor. The int toast overloads resolve strings through
     * it, while snackbars and progress dialogs use the dialog's own context.
     */
    lateinit var mContext: Context
    /**
     * Set only by the setContentView(View) override below; while it is null, the toast methods
     * show nothing.
     */
    var view: View? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, theme: Int) : super(context, theme) {
        init(context)
    }

    private fun init(context: Context) {
        this.mContext = context
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        this.view = view
    }

    /**
     * Any exception is swallowed, including the one from text!! when text is null, so a snackbar
     * never breaks the caller.
     */
    protected fun toast(text: String?) {
        try {
            view?.let {
                Snackbar.make(context, it, text!!, Snackbar.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            //ignored
        }
    }

    protected fun toast(textResId: Int) {
        toast(mContext.getString(textResId))
    }

    protected fun toastLong(text: String?) {
        try {
            view?.let {
                Snackbar.make(context, it, text!!, Snackbar.LENGTH_LONG).show()
            }
        } catch (ex: Exception) {
            //ignored
        }
    }

    protected fun toastLong(textResId: Int) {
        try {
            toastLong(mContext.getString(textResId))
        } catch (ex: Exception) {
            //ignored
        }
    }

    open fun <T> execute(promise: Promise<T>, onCancelListener: DialogInterface.OnCancelListener?): Promise<T> {
        return execute(promise, R.string.progress_common, onCancelListener)
    }

    /**
     * While connecting, no progress dialog appears and the promise is handed back untouched.
     * Otherwise the cancel listener is passed on to the progress dialog.
     */
    open fun <T> execute(promise: Promise<T>, title: Int, onCancelListener: DialogInterface.OnCancelListener?): Promise<T> {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return promise
        } else {
            val dialog = ProgressDialog(context, title, true, onCancelListener)
            dialog.show()
            promise.then {
                dismissDialog(dialog)
            }.failure {
                dismissDialog(dialog)
            }
            return promise
        }
    }

    open fun <T> execute(promise: Promise<T>): Promise<T> {
        return execute(promise, R.string.progress_common)
    }

    open fun <T> execute(promise: Promise<T>, title: Int): Promise<T> {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return promise
        } else {
            val dialog = ProgressDialog(context, title, true, null)
            dialog.show()
            promise.then {
                dismissDialog(dialog)
            }.failure {
                dismissDialog(dialog)
            }
            return promise
        }
    }

    /**
     * Open so subclasses can change how the progress dialog closes. A failure in dismiss is
     * printed, not rethrown, so it never escapes the promise callbacks.
     */
    open fun dismissDialog(progressDialog: ProgressDialog) {
        try {
            progressDialog.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
