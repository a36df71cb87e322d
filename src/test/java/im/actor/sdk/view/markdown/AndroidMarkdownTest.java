/*
 * Checks AndroidMarkdown's text processing under Robolectric; every call passes a null context.
 * processText must turn bold, star and underscore italics, strikethrough, inline code and links
 * into spans, remove their marks and leave plain words alone. processOnlyLinks must link bracketed
 * and bare addresses while keeping other marks as typed. appendQueryParam must add a
 * percent-encoded parameter to a URL that already has a query.
 */
package im.actor.sdk.view.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.actor.sdk.view.BaseUrlSpan;

@RunWith(RobolectricTestRunner.class)
public class AndroidMarkdownTest {

    /**
     * Returns the exact characters a span covers, so each assertion checks both the span's kind
     * and its range.
     */
    private static String spanned(Spannable text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void marksBecomeSpansAndLeaveTheText() {
        Spannable text = AndroidMarkdown.INSTANCE.processText(null,
                "**Bold** and *it* or _it2_, ~~gone~~ `code` [site](https://a.example/x)");

        // All marks are removed, and the link shows only its label "site".
        assertEquals("Bold and it or it2, gone code site", text.toString());
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        // Three style spans are expected: bold over Bold, and italic over both "it" and "it2".
        // Code, strikethrough and link use other span classes. The assertions read the spans by
        // index in that order.
        assertEquals(3, styles.length);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        assertEquals("Bold", spanned(text, styles[0]));
        assertEquals(Typeface.ITALIC, styles[1].getStyle());
        assertEquals("it", spanned(text, styles[1]));
        assertEquals("it2", spanned(text, styles[2]));
        assertEquals("gone", spanned(text, text.getSpans(0, text.length(), StrikethroughSpan.class)[0]));
        // Inline code is marked with a TypefaceSpan, not a StyleSpan, so it does not count toward
        // the three above.
        assertEquals("code", spanned(text, text.getSpans(0, text.length(), TypefaceSpan.class)[0]));
        BaseUrlSpan link = text.getSpans(0, text.length(), BaseUrlSpan.class)[0];
        assertEquals("site", spanned(text, link));
        assertEquals("https://a.example/x", link.getURL());
    }

    @Test
    public void aLinkInBoldKeepsBothAndWordsWithUnderscoresStay() {
        Spannable text = AndroidMarkdown.INSTANCE.processText(null, "**[a](https://b.example)** file_name_here 2*3*4");

        // Only the bold marks and the link syntax are removed. The underscores inside
        // file_name_here and the stars in 2*3*4 stay as text.
        assertEquals("a file_name_here 2*3*4", text.toString());
        assertEquals("a", spanned(text, text.getSpans(0, text.length(), BaseUrlSpan.class)[0]));
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        // The only style span is the bold around the link, and it covers the same "a" as the link
        // span.
        assertEquals(1, styles.length);
        assertEquals("a", spanned(text, styles[0]));
    }

    @Test
    public void onlyLinksLinksBareAddressesAndLeavesOtherMarks() {
        Spannable text = AndroidMarkdown.INSTANCE.processOnlyLinks(null, "at **home** https://maps.example/p?q=1 or [here](https://c.example)");

        // The bold marks stay as typed; only the bracketed link loses its brackets and address.
        assertEquals("at **home** https://maps.example/p?q=1 or here", text.toString());
        BaseUrlSpan[] links = text.getSpans(0, text.length(), BaseUrlSpan.class);
        assertEquals(2, links.length);
        assertTrue(text.getSpans(0, text.length(), StyleSpan.class).length == 0);
        // The bracketed link is read at index 0 and the bare address at index 1. The bare
        // address's span covers the address text itself.
        assertEquals("https://c.example", links[0].getURL());
        assertEquals("https://maps.example/p?q=1", spanned(text, links[1]));
    }

    @Test
    public void queryParametersAreAppendedEncoded() {
        // The space becomes %20, and & joins the new pair to the existing x=1 query.
        assertEquals("https://d.example/p?x=1&authentication=a%20b",
                AndroidMarkdown.INSTANCE.appendQueryParam("https://d.example/p?x=1", "authentication", "a b"));
    }
}
