/*
 * Renders a picked user as a rounded chip in place of the span's text. getSize and draw both
 * compute the same ellipsized label from the current name, so the measured width and the drawn
 * chip stay in step.
 */
package im.actor.sdk.controllers.compose.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.R
import im.actor.sdk.util.Screen

/**
 * Draws the character it covers as a chip with the user's name, at most maxWidth pixels wide.
 */
class UserSpan(val user: UserVM, private val maxWidth: Int, context: Context) : ReplacementSpan() {

    private val background = ContextCompat.getColor(context, R.color.md_grey_200)
    private val textColor = ContextCompat.getColor(context, R.color.text_primary)
    private val padding = Screen.dp(8f)

    /**
     * The label may use maxWidth less the padding on both sides, so the padded chip fits in
     * maxWidth. For example, maxWidth 200 and padding 16 allow 168 px of text. A plain Paint is
     * wrapped, because ellipsize needs a TextPaint.
     */
    private fun label(paint: Paint) = TextUtils.ellipsize(user.name.get(), paint as? TextPaint ?: TextPaint(paint),
        (maxWidth - 2 * padding).toFloat(), TextUtils.TruncateAt.END).toString()

    /**
     * Reserves the label plus 3 paddings: the chip takes 2 of them, and the third leaves a gap
     * before the next text.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        paint.measureText(label(paint)).toInt() + 3 * padding

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val label = label(paint)
        // The paint is shared with the rest of the text, so its colour is saved here and restored
        // after the chip is drawn.
        val color = paint.color
        paint.color = background
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + paint.measureText(label) + 2 * padding, bottom.toFloat()),
            padding.toFloat(), padding.toFloat(), paint)
        paint.color = textColor
        canvas.drawText(label, x + padding, y.toFloat(), paint)
        paint.color = color
    }
}
