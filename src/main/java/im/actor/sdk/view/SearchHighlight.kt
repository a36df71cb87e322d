/*
 * Builds colored Spannable text for search results and mention lookups. highlightQuery colors
 * every case-insensitive literal match of a query. The two highlightMentionsQuery overloads color
 * either a prefix, a word start or two initials, or a list of precomputed match positions.
 * summarizeIncluded cuts a window of text around the first match, and
 * summarizeIncludedHighlightQuery passes that window to highlightQuery. Every method is a
 * stateless companion function that returns a new builder over its input.
 */
package im.actor.sdk.view

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import im.actor.core.util.StringMatch
import im.actor.sdk.util.Strings
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

class SearchHighlight {

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {

        @JvmStatic
        fun highlightQuery(src: String, query: String, color: Int): Spannable {
            // LITERAL makes regex symbols in the query match as plain text, so "a.b" matches only
            // "a.b" and not "axb". findAll returns non-overlapping matches from left to right.
            val words: List<MatchResult> = Regex(
                query, setOf(RegexOption.IGNORE_CASE, RegexOption.LITERAL)
            ).findAll(src).toList()
            val style = SpannableStringBuilder(src)

            words.forEach {
                // A new span object is made for each match because a span already attached to a
                // Spannable is moved, not copied, when it is set again.
                val frCol = ForegroundColorSpan(color)

                // The end is the match start plus the matched length, which is one past
                // range.last, so the end is exclusive as setSpan expects.
                style.setSpan(
                    frCol,
                    //Span to start
                    it.range.first,
                    // Span to end
                    it.range.first + it.value.length,
                    // Span mode
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return style
        }

        @JvmStatic
        fun highlightMentionsQuery(src: String, query: String, color: Int): Spannable {
            // This holds the lowercased source, not the query. The query is compared exactly as it
            // was passed, so it only matches if it is already lowercase.
            val lowerQuery = src.lowercase(Locale.getDefault())
            val style = SpannableStringBuilder(src)

            when {
                // First case: the source, or its transliteration, starts with the query. For
                // "ivan" and "iv" this colors 0..2. The end is clamped to src.length because a
                // transliterated prefix can be longer than the source.
                lowerQuery.startsWith(query)
                        || Strings.transliterate(lowerQuery).startsWith(query) -> {
                    val frCol = ForegroundColorSpan(color)

                    style.setSpan(
                        frCol,
                        // Span to start
                        0,
                        // Span to end
                        min(query.length, src.length),
                        // Span mode
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                // Second case: the query starts a later word. For "anna ivanova" and "iv", " iv"
                // is found at 4, so 5..7 is colored, skipping the space.
                lowerQuery.indexOf(" $query") >= 0 -> {
                    val frCol = ForegroundColorSpan(color)
                    val indexOf = lowerQuery.indexOf(" $query")
                    style.setSpan(
                        frCol,
                        // Span to start
                        indexOf + 1,
                        // Span to end
                        (indexOf + 1) + query.length,
                        // Span mode
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // Third case: a two-letter query that matched neither way is treated as initials.
                // The first character and the character after the first space are colored, so
                // "anna ivanova" with "ai" gets 0..1 and 5..6. Any other query leaves the text
                // without spans.
                query.length == 2 -> {
                    style.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // If there is no space, indexOf returns -1 and the second span covers 0..1
                    // again.
                    val indexOf = lowerQuery.indexOf(" ")
                    style.setSpan(
                        ForegroundColorSpan(color),
                        indexOf + 1,
                        (indexOf + 2),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return style
        }

        /**
         * Puts spans at offsets that were already computed, with no searching. INCLUSIVE_EXCLUSIVE
         * lets text inserted at a span's start join that span.
         */
        @JvmStatic
        fun highlightMentionsQuery(
            src: String?,
            matches: List<StringMatch>,
            color: Int
        ): Spannable {
            val style = SpannableStringBuilder(src)
            matches.forEach {
                val frCol = ForegroundColorSpan(color)

                style.setSpan(
                    frCol,
                    // Span to start
                    it.start,
                    // Span to end
                    it.start + it.length,
                    // Span mode
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

            }
            return style
        }

        /**
         * Returns one line of context, from 20 characters before the first case-insensitive match
         * to 200 after its end. For a 5-letter match at 50 this is 30..255, clamped to the text.
         * If there is no match, indexOf is -1, so the window starts at 0. If either input is null,
         * textData is returned unchanged.
         */
        @JvmStatic
        fun summarizeIncluded(
            textData: String?,
            query: String?
        ): CharSequence? {
            var sub = textData
            if (query != null && textData != null) {
                val text = textData.replace("\n", " ")
                //If there are matches include matched part into summarized string
                val indexOf = text.indexOf(query, ignoreCase = true)
                val startIndex: Int = max(indexOf - 20, 0)
                // The end is clamped to length - 1 because the range passed to subSequence
                // includes its last index.
                val endIndex: Int = min(indexOf + query.length + 200, text.length - 1)
                sub = text.subSequence(startIndex..endIndex).toString()
            }
            return sub
        }

        /**
         * If either value is blank, the original text is returned without highlighting. Otherwise
         * span offsets are relative to the summarized window, not to textData.
         */
        @JvmStatic
        fun summarizeIncludedHighlightQuery(
            textData: String?,
            query: String?,
            color: Int
        ): CharSequence? {
            if (textData.isNullOrBlank() || query.isNullOrBlank()) {
                return textData
            }

            return highlightQuery(
                summarizeIncluded(textData, query).toString(),
                query,
                color
            )
        }
    }
}
