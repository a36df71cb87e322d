package im.actor.sdk.controllers.browser

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/**
 * The settings of the browser's web views, and the windows that their pages open over them.
 */
object WebViewHelper {

    /**
     * Pages run scripts, keep their storage and may open windows (onCreateWindow).
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setup(context: Context, webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }
    }

    /**
     * A new window of the page, set up as its parent and laid over it.
     */
    fun addWebView(context: Context, parent: WebView): WebView {
        val webView = WebView(context)
        setup(context, webView)
        parent.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return webView
    }

    /**
     * Stops the web view and takes it off the screen.
     */
    fun removeWebView(webView: WebView) {
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
