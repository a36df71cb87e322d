/*
 * Draws a filled circle of the given colour, centred in the bounds, then the white-tinted icon
 * over it. The icon is mutated before tinting, so other users of the same drawable resource keep
 * their own colour.
 */
package im.actor.sdk.view.avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/**
 * A circle of the colour with the icon in white at its middle, half its size.
 */
class RoundPlaceHolderDrawable(iconRes: Int, color: Int, context: Context) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val icon = AppCompatResources.getDrawable(context, iconRes)?.mutate()?.apply { setTint(Color.WHITE) }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), minOf(bounds.width(), bounds.height()) / 2f, paint)
        // half is a quarter of the shorter side, so the icon square covers half of it: 96px bounds
        // give a 48px icon.
        val half = minOf(bounds.width(), bounds.height()) / 4
        icon?.setBounds(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half, bounds.centerY() + half)
        icon?.draw(canvas)
    }

    /**
     * Alpha and the colour filter change only the circle's paint; the icon keeps its own.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
