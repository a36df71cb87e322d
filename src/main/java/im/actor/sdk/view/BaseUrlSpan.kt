package im.actor.sdk.view

import android.text.TextPaint
import android.text.style.URLSpan

/**
 * A link that opens its url when tapped, drawn with or without an underline.
 */
class BaseUrlSpan(url: String, private val hasUnderline: Boolean) : URLSpan(url) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = hasUnderline
    }
}
