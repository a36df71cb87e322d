/*
 * Draws a seek bar's progress as a row of evenly spaced vertical bars instead of a track and a
 * thumb. onDraw works out the bar count from the padded width on every pass and colours the first
 * bars by progress over max. The two colour setters call invalidate so that the next draw uses the
 * new colour.
 */
package im.actor.sdk.controllers.media.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * Seek bar of a voice message drawn as a row of bars: those before the progress in the wave progress
 * colour, the rest in the wave background colour.
 */
class WaveFormSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var waveProgressColor = Color.DKGRAY
    private var waveBackgroundColor = Color.LTGRAY

    init {
        progressDrawable = null
        thumb = null
    }

    fun setWaveProgressColor(color: Int) {
        waveProgressColor = color
        invalidate()
    }

    fun setWaveBackgroundColor(color: Int) {
        waveBackgroundColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A bar and its gap together take 4 dp, and each bar is half of that. At density 2, step
        // is 8 px, so a 400 px content width gives 50 bars.
        val step = resources.displayMetrics.density * 4
        val width = width - paddingLeft - paddingRight
        val count = (width / step).toInt()
        // Integer division rounds down, so 50 bars at progress 30 of max 100 gives 1500 / 100 = 15
        // filled bars. The max check keeps a zero max from dividing by zero.
        val done = if (max > 0) count * progress / max else 0
        // The bars cover the middle half of the padded height, with a quarter cut off at the top
        // and at the bottom.
        val top = paddingTop + (height - paddingTop - paddingBottom) / 4f
        val bottom = height - paddingBottom - (height - paddingTop - paddingBottom) / 4f
        for (i in 0 until count) {
            paint.color = if (i < done) waveProgressColor else waveBackgroundColor
            val left = paddingLeft + i * step
            canvas.drawRect(left, top, left + step / 2, bottom, paint)
        }
    }
}
