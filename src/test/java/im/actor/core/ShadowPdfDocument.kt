package im.actor.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * A test stand-in for the device's PDF renderer, which has no native side here. Each page is a
 * canvas on a Bitmap; the file written holds the text drawn on the pages, one line a drawing.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {

    private val text = StringBuilder()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page = ReflectionHelpers.callConstructor(
        PdfDocument.Page::class.java,
        ClassParameter.from(Canvas::class.java, TextCanvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))),
        ClassParameter.from(PdfDocument.PageInfo::class.java, info)
    )

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
    }

    @Implementation
    fun writeTo(out: OutputStream) = out.write(text.toString().toByteArray())

    private fun line(drawn: CharSequence) {
        text.append(drawn).append('\n')
    }

    /** Text reaches a canvas as plain text or, when styled, as runs. */
    private inner class TextCanvas(bitmap: Bitmap) : Canvas(bitmap) {
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) = line(text)
        override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) = line(text.subSequence(start, end))
        override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) = line(String(text, index, count))
        override fun drawTextRun(text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) =
            line(String(text, index, count))
        override fun drawTextRun(text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) =
            line(text.subSequence(start, end))
    }
}
