package im.actor.sdk.controllers.activity.help.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior

import im.actor.sdk.controllers.activity.help.view.adapter.HelpOptionsView

/**
 * The help screens' bottom sheet: the chosen option (icon, title, definition) above its web page.
 * It stays hidden until show() is called, and back hides it again.
 */
class HelpWebFragment : Fragment() {

    private lateinit var header: HelpOptionsView
    private lateinit var webView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        header = HelpOptionsView(requireContext())
        webView = WebView(requireContext())
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        root.addView(header)
        root.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sheet().state = BottomSheetBehavior.STATE_HIDDEN
    }

    // The sheet is the container this fragment is added to.
    private fun sheet() = BottomSheetBehavior.from(requireView().parent as View)

    fun show(title: String, definition: String, iconId: Int, link: String) {
        header.setText(title, definition, iconId)
        webView.loadUrl(link)
        sheet().state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Hides the open sheet and returns true; returns false when it is already hidden.
     */
    fun onBackPressed(): Boolean {
        if (sheet().state == BottomSheetBehavior.STATE_HIDDEN) {
            return false
        }
        sheet().state = BottomSheetBehavior.STATE_HIDDEN
        return true
    }
}
