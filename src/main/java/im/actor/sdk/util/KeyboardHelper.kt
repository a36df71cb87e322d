/*
 * Shows or hides the soft keyboard for a view or an activity through InputMethodManager. Showing
 * requests focus, then retries on the view's message queue while showSoftInput reports failure.
 * Any exception while setting visibility is printed, not thrown.
 */
package im.actor.sdk.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

class KeyboardHelper {

    companion object {
        fun setImeVisibility(view: View?, visible: Boolean) {
            try {
                if (view == null) return
                val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
                if (visible) {

                    // One-element arrays give the anonymous Runnable counters it can change across
                    // reposts.
                    val tries = intArrayOf(0)
                    val isShown = booleanArrayOf(false)
                    view.requestFocus()

                    // Retry showing the keyboard until it appears, up to 10 attempts
                    view.post(object : Runnable {
                        override fun run() {
                            isShown[0] = imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                            if (!isShown[0] && tries[0] < 10) {
                                // The delay grows by 100 ms per retry (0, 100, ... 900 ms), so
                                // retrying stops after about 4.5 s in all.
                                view.postDelayed(this, (tries[0] * 100).toLong())
                                tries[0]++
                            }
                        }
                    })
                } else {
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun hideKeyboard(activity: Activity?): Boolean {
            // Setting the window's input state to hidden also covers later focus changes. The
            // result only reports whether hiding through the focused view worked, and is false
            // with no activity or no focus.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            var result = false
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return result
            if (activity?.currentFocus != null) {
                result = imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
            return result
        }
    }

}
