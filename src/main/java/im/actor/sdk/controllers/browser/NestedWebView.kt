package im.actor.sdk.controllers.browser

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The browser's web view, which takes part in the nested scrolling of the screen around it.
 */
class NestedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        isNestedScrollingEnabled = true
    }
}
