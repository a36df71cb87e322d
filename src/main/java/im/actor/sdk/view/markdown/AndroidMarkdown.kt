package im.actor.sdk.view.markdown

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.Patterns
import android.widget.Toast
import im.actor.sdk.R
import im.actor.sdk.view.BaseUrlSpan
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Renders the markdown of message and page texts into spans: **bold**, *italic* or _italic_,
 * ~~struck~~, `code` and [title](url) links, whose marks are removed from the text.
 */
object AndroidMarkdown {

    private val LINK = Pattern.compile("\\[([^\\[\\]]+)]\\(([^()\\s]+)\\)")
    private val STYLES = listOf(
        Pattern.compile("`([^`\\n]+)`") to { TypefaceSpan("monospace") },
        Pattern.compile("\\*\\*([^*\\n]+)\\*\\*") to { StyleSpan(Typeface.BOLD) },
        Pattern.compile("~~([^~\\n]+)~~") to { StrikethroughSpan() },
        Pattern.compile("(?<![*\\w])\\*([^*\\n]+)\\*(?![*\\w])") to { StyleSpan(Typeface.ITALIC) },
        Pattern.compile("(?<!\\w)_([^_\\n]+)_(?!\\w)") to { StyleSpan(Typeface.ITALIC) }
    )

    fun processText(context: Context?, text: String?): Spannable? {
        if (text == null) return null
        val result = SpannableStringBuilder(text)
        unwrapAll(result, LINK) { BaseUrlSpan(it.group(2)!!, true) }
        for ((pattern, span) in STYLES) {
            unwrapAll(result, pattern) { span() }
        }
        return result
    }

    /**
     * Only links: [title](url) becomes the title linked to the url, and bare web addresses are
     * linked as they are.
     */
    fun processOnlyLinks(context: Context?, text: String?): Spannable? {
        if (text == null) return null
        val result = SpannableStringBuilder(text)
        unwrapAll(result, LINK) { BaseUrlSpan(it.group(2)!!, true) }
        val matcher = Patterns.WEB_URL.matcher(result)
        while (matcher.find()) {
            if (result.getSpans(matcher.start(), matcher.end(), BaseUrlSpan::class.java).isEmpty()) {
                result.setSpan(BaseUrlSpan(matcher.group(), true), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return result
    }

    /**
     * Opens the url in the browser; a null url opens nothing.
     */
    fun openChrome(context: Context, url: String?) {
        if (url == null) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.toast_unable_open, Toast.LENGTH_SHORT).show()
        }
    }

    fun appendQueryParam(url: String?, key: String, value: String?): String? =
        url?.let { Uri.parse(it).buildUpon().appendQueryParameter(key, value).build().toString() }

    /**
     * Applies the span to each first group of the pattern and removes the rest of the match.
     */
    private fun unwrapAll(text: SpannableStringBuilder, pattern: Pattern, span: (Matcher) -> Any) {
        val matcher = pattern.matcher(text)
        var from = 0
        while (matcher.find(from)) {
            val value = span(matcher)
            val start = matcher.start()
            val end = start + matcher.end(1) - matcher.start(1)
            text.delete(matcher.end(1), matcher.end())
            text.delete(start, matcher.start(1))
            text.setSpan(value, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = end
            matcher.reset(text)
        }
    }
}
