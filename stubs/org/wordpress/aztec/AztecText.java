// Stand-in for aztec's AztecText (not served here): an EditText that reads HTML (fromHtml), gives it
// back (toFormattedHtml), and shows each <img> as an AztecImageSpan whose picture the image getter
// loads; a tap on an image goes to the listener its getter set.
package org.wordpress.aztec;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import org.wordpress.aztec.spans.AztecImageSpan;

public class AztecText extends EditText {

    public interface OnImageTappedListener {
        void onImageTapped(AztecAttributes attrs, int naturalWidth, int naturalHeight);
    }

    private Html.ImageGetter imageGetter;

    public AztecText(Context context) {
        super(context);
    }

    public AztecText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fromHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(android.text.Html.fromHtml(html == null ? "" : html,
                source -> new ColorDrawable(0xFFBDBDBD), null));
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            AztecAttributes attrs = new AztecAttributes();
            attrs.setValue("src", image.getSource());
            int start = text.getSpanStart(image), end = text.getSpanEnd(image);
            text.removeSpan(image);
            text.setSpan(new AztecImageSpan(this, image.getDrawable(), attrs), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') text.delete(text.length() - 1, text.length());
        setText(text);
        loadImages();
    }

    public String toFormattedHtml() {
        return android.text.Html.toHtml(getText());
    }

    /** Puts the image on a line of its own at the cursor. */
    public void insertImage(Drawable drawable, AztecAttributes attrs) {
        Editable text = getText();
        int at = Math.max(getSelectionEnd(), 0);
        String before = at > 0 && text.charAt(at - 1) != '\n' ? "\n" : "";
        text.insert(at, before + "\uFFFC\n");
        at += before.length();
        text.setSpan(new AztecImageSpan(this, drawable, attrs), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(at + 2);
    }

    /** Loads every image again, fitted to the width the editor has once laid out. */
    public void redrawImages() {
        post(this::loadImages);
    }

    void setImageGetter(Html.ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
        loadImages();
    }

    private void loadImages() {
        if (imageGetter == null) return;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        for (AztecImageSpan image : getText().getSpans(0, getText().length(), AztecImageSpan.class)) {
            imageGetter.loadImage(image.getSource(), image, maxWidth);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getLayout() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (AztecImageSpan image : getText().getSpans(Math.max(offset - 1, 0), offset, AztecImageSpan.class)) {
                if (image.onTapped()) return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
