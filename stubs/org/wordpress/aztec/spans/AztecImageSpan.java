// Stand-in for aztec's AztecImageSpan (not served here): an image in AztecText, written back to HTML
// as <img src="..."> with its "src" attribute. It is also the callbacks its image getter answers:
// each drawable it is given replaces the shown one, fitted to the editor's width.
package org.wordpress.aztec.spans;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.wordpress.aztec.AztecAttributes;
import org.wordpress.aztec.AztecText;
import org.wordpress.aztec.Html;

/**
 * In this stub each drawable is fitted to the editor's inner width, which is the screen width
 * before layout: a 2000×1000 image with 1000 px available becomes 1000×500, and one with no
 * intrinsic size becomes 1000×500 as well. The span sits on the baseline with its full height as
 * ascent. The download button is drawn as an arrow in a dark circle, and a new drawable re-sets
 * the span so the line is measured again.
 */
public class AztecImageSpan extends ImageSpan implements Html.ImageGetter.Callbacks {

    private final AztecText editor;
    private final AztecAttributes attributes;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private boolean downloadButton;
    private AztecText.OnImageTappedListener listener;

    public AztecImageSpan(AztecText editor, Drawable drawable, AztecAttributes attributes) {
        super(drawable, attributes.getValue("src"));
        this.editor = editor;
        this.attributes = attributes;
        fit(drawable);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void onImageLoading(Drawable drawable) {
        show(drawable);
    }

    @Override
    public void onImageLoaded(Drawable drawable) {
        show(drawable);
    }

    @Override
    public void showDownloadButton(boolean show) {
        downloadButton = show;
        show(drawable);
    }

    @Override
    public void setOnClickListener(AztecText.OnImageTappedListener listener) {
        this.listener = listener;
    }

    /** Tells the tap listener, if any; AztecText calls it for a tap on this image. */
    public boolean onTapped() {
        if (listener == null) return false;
        listener.onImageTapped(attributes, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return true;
    }

    private void fit(Drawable d) {
        int width = editor.getWidth() > 0 ? editor.getWidth() : editor.getResources().getDisplayMetrics().widthPixels;
        int max = width - editor.getPaddingLeft() - editor.getPaddingRight();
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : max;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : max / 2;
        if (w > max) {
            h = h * max / w;
            w = max;
        }
        d.setBounds(0, 0, w, h);
        drawable = d;
    }

    private void show(Drawable d) {
        if (d == null) return;
        fit(d);
        // Setting the span again makes the editor lay the line out with the new size.
        Editable text = editor.getText();
        int start = text.getSpanStart(this), end = text.getSpanEnd(this);
        if (start < 0) return;
        text.removeSpan(this);
        text.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getSize(Paint p, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect r = drawable.getBounds();
        if (fm != null) {
            fm.ascent = fm.top = -r.bottom;
            fm.descent = fm.bottom = 0;
        }
        return r.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint p) {
        Rect r = drawable.getBounds();
        canvas.save();
        canvas.translate(x, bottom - r.bottom);
        drawable.draw(canvas);
        if (downloadButton) {
            float cx = r.width() / 2f, cy = r.height() / 2f, radius = Math.min(r.width(), r.height()) / 6f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 6);
            canvas.drawLine(cx, cy - radius / 2, cx, cy + radius / 2, paint);
            canvas.drawLine(cx - radius / 3, cy + radius / 6, cx, cy + radius / 2, paint);
            canvas.drawLine(cx + radius / 3, cy + radius / 6, cx, cy + radius / 2, paint);
        }
        canvas.restore();
    }
}
