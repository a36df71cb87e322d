/*
 * Checks the emoji helper under Robolectric. replaceSmile must return the same characters while
 * putting one AbsoluteSizeSpan over each whole emoji run. The recent-smile calls must keep the
 * last used first, leave an existing entry in place when it is picked from the recent page, and
 * give the same order after loadRecentSmile reads the list back.
 */
package im.actor.sdk.view.emoji;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import im.actor.runtime.android.AndroidContext;
import im.actor.sdk.view.emoji.smiles.Smiles;

@RunWith(RobolectricTestRunner.class)
public class SmilesTest {

    @Test
    public void eachRunOfEmojiIsSizedWholeAndTheRestIsLeft() {
        String family = "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67";
        String thumb = "\uD83D\uDC4D\uD83C\uDFFD";
        String text = "hi " + thumb + " and " + family + "! \u00A9 x";
        // 40 is the size asked for; the last assertion shows it arrives unchanged as the span's
        // absolute size.
        Spanned result = (Spanned) Smiles.replaceSmile(text, 40);

        assertEquals(text, result.toString());
        AbsoluteSizeSpan[] spans = result.getSpans(0, result.length(), AbsoluteSizeSpan.class);
        // Two spans are expected, one over thumb and one over the whole family sequence. The
        // single character near the end of the text gets none.
        assertEquals(2, spans.length);
        assertEquals(thumb, result.subSequence(result.getSpanStart(spans[0]), result.getSpanEnd(spans[0])).toString());
        assertEquals(family, result.subSequence(result.getSpanStart(spans[1]), result.getSpanEnd(spans[1])).toString());
        assertEquals(40, spans[1].getSize());
    }

    @Test
    public void recentSmilesPutTheLastUsedFirstAndAreKept() {
        AndroidContext.setContext(ApplicationProvider.getApplicationContext());
        Smiles.addRecentSmile("a", true);
        Smiles.addRecentSmile("b", true);
        // A second non-recent add of "a" moves it back to the front, so the order goes from b, a
        // to a, b. The recent-page add of "b" that follows must not change this.
        Smiles.addRecentSmile("a", true);
        // From the recent page, a smile that is there keeps its place.
        Smiles.addRecentSmile("b", false);
        // Reading the list back must give the same order, so the adds above have to be stored
        // before this call.
        Smiles.loadRecentSmile();
        assertEquals(Arrays.asList("a", "b"), Smiles.getRecentSmile());
    }
}
