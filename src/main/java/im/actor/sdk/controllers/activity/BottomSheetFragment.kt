/*
 * Base for bottom sheet dialogs whose content comes from a subclass view binding, inflated through
 * a context themed like the host activity. It passes the back key to an overridable onBackPressed
 * and shows short or long snackbars that fail silently. It also wraps promises with a progress
 * dialog that closes on success or failure. The binding exists only from onCreateView until
 * onDestroyView.
 */
package im.actor.sdk.controllers.activity

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar

import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.ProgressDialog

abstract class BottomSheetFragment<T : ViewBinding> : BottomSheetDialogFragment() {
    private var _binding: T? = null
    val binding: T get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)


        // Only the key-up of BACK reaches onBackPressed, and its return value tells the dialog
        // whether the key was consumed. The default false, like every other key, leaves back
        // handling to the dialog as usual.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP)
                onBackPressed()
            else
                false

        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Cloning the inflater with the activity's theme makes the sheet's views use that theme.
        // The null container means the root is not attached here.
        val themeWrapper = ContextThemeWrapper(activity, activity?.theme)
        val tempInflater = inflater.cloneInContext(themeWrapper)
        _binding = onCreateViewBinding(tempInflater, null, savedInstanceState)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    open fun onBackPressed(): Boolean = false

    abstract fun onCreateViewBinding(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     savedInstanceState: Bundle?): T

    /**
     * A null text makes the !! throw, and the catch swallows it, so a null text or a missing view
     * simply shows nothing.
     */
    protected fun toast(text: String?) {
        try {
            if (view != null) {
                Snackbar.make(requireContext(), requireView(), text!!, Snackbar.LENGTH_SHORT).show()
            }
        } catch (_: Exception) {
        }
    }

    fun toast(@StringRes textResId: Int) {
        toast(getString(textResId))
    }

    protected fun toastLong(text: String?) {
        try {
            if (view != null) {
                Snackbar.make(requireContext(), requireView(), text!!, Snackbar.LENGTH_LONG).show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Fragment.getString throws when the fragment is not attached, so the lookup itself is guarded
     * here as well.
     */
    protected fun toastLong(@StringRes textResId: Int) {
        try {
            toastLong(getString(textResId))
        } catch (_: Exception) {
        }
    }

    protected val isViewBounded: Boolean get() = _binding != null

    open fun <T> execute(promise: Promise<T>, onCancelListener: DialogInterface.OnCancelListener?): Promise<T> {
        return execute(promise, R.string.progress_common, onCancelListener)
    }

    /**
     * If GlobalUtils reports a connection in progress, only an error snackbar appears and the
     * promise is returned untouched, with no progress dialog. Otherwise the dialog is shown and
     * dismissed on either outcome. The same promise is returned so callers can keep chaining on
     * it.
     */
    open fun <T> execute(promise: Promise<T>, @StringRes title: Int, onCancelListener: DialogInterface.OnCancelListener?): Promise<T> {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return promise
        }
        val progressDialog = ProgressDialog(context, title, true, onCancelListener)
        progressDialog.show()
        promise.then {
            dismissDialog(progressDialog)
        }.failure {
            dismissDialog(progressDialog)
        }

        return promise
    }

    /**
     * Same flow with the common progress title and no cancel listener.
     */
    open fun <T> execute(promise: Promise<T>): Promise<T> {
        return execute(promise, R.string.progress_common)
    }

    open fun <T> execute(promise: Promise<T>, @StringRes title: Int): Promise<T> {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return promise
        }
        val progressDialog = ProgressDialog(
            context, title, true,
            null)
        progressDialog.show()
        promise.then {
            dismissDialog(progressDialog)
        }.failure {
            dismissDialog(progressDialog)
        }
        return promise
    }

    /**
     * Any exception from dismiss is printed instead of thrown, so it does not escape the promise
     * callbacks that call this method.
     */
    open fun dismissDialog(progressDialog: ProgressDialog) {
        try {
            progressDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
