package im.actor.sdk.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import im.actor.runtime.Runtime
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.util.Screen

/**
 * A bottom sheet that can open to the full height of the screen, showing the subclass's view
 * binding. It first peeks at getPeekHeight().
 */
abstract class FullBottomSheetFragment<T : ViewBinding> : BottomSheetDialogFragment() {

    private var _binding: T? = null
    val binding: T get() = _binding!!

    abstract fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = onCreateViewBinding(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : BottomSheetDialog(requireContext(), theme) {
        @Deprecated("Deprecated in Java")
        override fun onBackPressed() {
            if (!this@FullBottomSheetFragment.onBackPressed()) super.onBackPressed()
        }
    }.apply {
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) onExpanded()
                else if (newState == BottomSheetBehavior.STATE_COLLAPSED) onCollapsed()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as? BottomSheetDialog ?: return
        dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        dialog.behavior.peekHeight = getPeekHeight()
    }

    open fun getPeekHeight(): Int = Screen.getHeight()

    /**
     * Called on back; returns true when the sheet handled it and stays open.
     */
    open fun onBackPressed(): Boolean = false

    /**
     * Called when the sheet has opened to its full height, and when it is back at its peek height.
     */
    open fun onExpanded() {}

    open fun onCollapsed() {}

    fun expand() {
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun toast(textRes: Int) {
        Toast.makeText(requireContext(), textRes, Toast.LENGTH_SHORT).show()
    }

    fun toast(text: String?) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

    fun toastLong(textRes: Int) {
        Toast.makeText(requireContext(), textRes, Toast.LENGTH_LONG).show()
    }

    /**
     * Shows a progress dialog until the promise completes; the returned promise completes on the
     * main thread, after the dialog is gone.
     */
    fun <V> execute(promise: Promise<V>): Promise<V> {
        val progress = ProgressDialog(requireContext(), R.string.progress_common, true, null)
        progress.setCancelable(false)
        progress.show()
        return Promise { resolver ->
            promise.after { result, error ->
                Runtime.postToMainThread {
                    progress.dismiss()
                    if (error != null) resolver.error(error) else resolver.result(result)
                }
            }
        }
    }
}
