package im.actor.sdk.view.emoji.smiles

import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import im.actor.runtime.android.AndroidContext

/**
 * The emoji in texts, drawn by the system's emoji font at the size of the text they stand in, and
 * the user's recently used ones.
 */
object Smiles {

    private const val RECENT_MAX = 32
    private const val RECENT_KEY = "recent_smiles"

    @JvmStatic
    var recentSmile: List<String> = emptyList()
        private set

    /**
     * The text as it is: its emoji keep the text's size.
     */
    @JvmStatic
    fun replaceSmile(text: CharSequence): CharSequence = text

    /**
     * The emoji of the text sized to the line of these font metrics (none: the text as it is).
     */
    @JvmStatic
    fun replaceSmile(text: CharSequence, fontMetricsInt: Paint.FontMetricsInt?): CharSequence =
        if (fontMetricsInt == null) text else replaceSmile(text, fontMetricsInt.descent - fontMetricsInt.ascent)

    /**
     * The emoji of the text sized to size pixels.
     */
    @JvmStatic
    fun replaceSmile(text: CharSequence, size: Int): CharSequence {
        val result = SpannableString(text)
        sizeSmiles(result, size, 0, result.length)
        return result
    }

    /**
     * Sizes the emoji of an edited text in place, between start and start + count.
     */
    @JvmStatic
    fun replaceSmile(text: Spannable, fontMetricsInt: Paint.FontMetricsInt, start: Int, count: Int) {
        sizeSmiles(text, fontMetricsInt.descent - fontMetricsInt.ascent, start, minOf(text.length, start + count))
    }

    private fun sizeSmiles(text: Spannable, size: Int, start: Int, end: Int) {
        var i = start
        while (i < end) {
            var runEnd = i
            while (runEnd < end && isSmilePart(Character.codePointAt(text, runEnd))) {
                runEnd += Character.charCount(Character.codePointAt(text, runEnd))
            }
            if (runEnd > i) {
                text.setSpan(AbsoluteSizeSpan(size), i, runEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                i = runEnd
            } else {
                i += Character.charCount(Character.codePointAt(text, i))
            }
        }
    }

    /**
     * Pictographs, and the joiners, variation selectors, skin tones, flag letters and tags that
     * make sequences of them.
     */
    private fun isSmilePart(codePoint: Int) =
        (Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt() && codePoint >= 0x2100) ||
                codePoint == 0x200D || codePoint in 0xFE00..0xFE0F || codePoint in 0x1F1E6..0x1F1FF ||
                codePoint in 0x1F3FB..0x1F3FF || codePoint in 0xE0020..0xE007F

    @JvmStatic
    fun loadRecentSmile() {
        val saved = preferences().getString(RECENT_KEY, "") ?: ""
        recentSmile = if (saved.isEmpty()) emptyList() else saved.split(' ')
    }

    /**
     * Puts the smile first among the recent ones; with reorder false, a smile that is already
     * there keeps its place.
     */
    @JvmStatic
    fun addRecentSmile(smile: String, reorder: Boolean) {
        if (!reorder && smile in recentSmile) return
        recentSmile = (listOf(smile) + (recentSmile - smile)).take(RECENT_MAX)
        preferences().edit().putString(RECENT_KEY, recentSmile.joinToString(" ")).apply()
    }

    private fun preferences() = AndroidContext.getContext().getSharedPreferences("smiles", Context.MODE_PRIVATE)
}
