// Stand-in for aztec's Aztec (not served here): joins an AztecText to a formatting toolbar that it
// fills with buttons (bold, italic, underline on the selection, and the media button), and hands
// the editor its image getter.
package org.wordpress.aztec;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.wordpress.aztec.toolbar.IAztecToolbarClickListener;

/**
 * In this stub the toolbar row holds only bold, italic and underline buttons, plus a media button;
 * the real Aztec toolbar also offers headings, lists and an HTML mode. This code never calls the
 * heading, list, HTML, collapse or expand callbacks. A format button toggles its span only over a
 * non-empty selection, and reports the click, with isKeyboardShortcut false, only then.
 */
public class Aztec {

    private enum Format implements ITextFormat {
        BOLD, ITALIC, UNDERLINE;

        CharacterStyle newSpan() {
            return this == UNDERLINE ? new UnderlineSpan() : new StyleSpan(this == BOLD ? Typeface.BOLD : Typeface.ITALIC);
        }

        boolean matches(Object span) {
            if (this == UNDERLINE) return span instanceof UnderlineSpan;
            return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == (this == BOLD ? Typeface.BOLD : Typeface.ITALIC);
        }
    }

    private final AztecText visualEditor;

    private Aztec(AztecText visualEditor, ViewGroup toolbar, IAztecToolbarClickListener listener) {
        this.visualEditor = visualEditor;
        LinearLayout row = new LinearLayout(toolbar.getContext());
        for (Format format : Format.values()) {
            TextView button = button(row, format.name().substring(0, 1));
            format.newSpan().updateDrawState(button.getPaint());
            button.setOnClickListener(v -> {
                if (toggle(format)) listener.onToolbarFormatButtonClicked(format, false);
            });
        }
        button(row, "\uD83D\uDDBC").setOnClickListener(v -> listener.onToolbarMediaButtonClicked());
        toolbar.addView(row);
    }

    public static Aztec with(AztecText visualEditor, ViewGroup toolbar, IAztecToolbarClickListener listener) {
        return new Aztec(visualEditor, toolbar, listener);
    }

    public AztecText getVisualEditor() {
        return visualEditor;
    }

    public Aztec setImageGetter(Html.ImageGetter imageGetter) {
        visualEditor.setImageGetter(imageGetter);
        return this;
    }

    private static TextView button(LinearLayout row, String label) {
        TextView button = new TextView(row.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, row.getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setText(label);
        row.addView(button);
        return button;
    }

    /** Removes the format from the selection where it has it, else puts it on the whole selection. */
    private boolean toggle(Format format) {
        Editable text = visualEditor.getText();
        int start = visualEditor.getSelectionStart(), end = visualEditor.getSelectionEnd();
        if (start >= end) return false;
        boolean had = false;
        for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
            int spanStart = text.getSpanStart(span), spanEnd = text.getSpanEnd(span);
            if (!format.matches(span) || spanEnd <= start || spanStart >= end) continue;
            had = true;
            text.removeSpan(span);
            if (spanStart < start) text.setSpan(format.newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spanEnd > end) text.setSpan(format.newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!had) text.setSpan(format.newSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return true;
    }
}
