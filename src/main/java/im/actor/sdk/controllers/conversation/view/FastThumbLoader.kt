/*
 * Shows a message's small embedded preview blurred in a SimpleDraweeView. request decodes and
 * blurs on a background thread and posts the bitmap to the main thread, and the request counter
 * acts as a generation number that drops stale results. blur copies the bitmap's pixels, runs
 * three horizontal-then-vertical box passes in place, and builds a new ARGB_8888 bitmap.
 */
package im.actor.sdk.controllers.conversation.view

import android.content.Context
import android.graphics.Bitmap

import com.facebook.drawee.view.SimpleDraweeView

import im.actor.runtime.Runtime
import im.actor.sdk.util.images.ops.ImageLoading

/**
 * Shows the small preview that a message carries ("fast thumb") in a view, blurred, until the real
 * image is loaded.
 */
class FastThumbLoader(context: Context, private val view: SimpleDraweeView, cornerRadius: Float) {

    /**
     * This is read when the background work runs, so setBlur after request but before decoding
     * still applies.
     */
    private var blurRadius = 0f
    /**
     * This is bumped by each request and each cancel. A result is shown only if no bump happened
     * since it was asked for.
     */
    private var request = 0

    fun setBlur(radius: Float) {
        blurRadius = radius
    }

    /**
     * Decodes and blurs the preview off the main thread, then shows it unless cancel was called.
     */
    fun request(image: ByteArray) {
        val id = ++request
        Runtime.dispatch {
            // A decode or blur failure becomes null, and nothing is shown; the view keeps what it
            // had.
            val bitmap = try {
                blur(ImageLoading.loadBitmap(image), blurRadius)
            } catch (e: Exception) {
                null
            }
            Runtime.postToMainThread {
                // The id is compared on the main thread. A request made or cancelled meanwhile
                // makes this result stale, so it is dropped.
                if (id == request && bitmap != null) view.setImageBitmap(bitmap)
            }
        }
    }

    fun cancel() {
        request++
    }

    companion object {

        /**
         * A box blur of the given radius (in pixels), run three times, which comes close to a
         * gaussian one.
         */
        @JvmStatic
        fun blur(source: Bitmap?, radius: Float): Bitmap? {
            if (source == null) return null
            // The radius is cut to a whole number, so 0.9 gives 0 and the pixels are copied
            // unblurred.
            val r = radius.toInt()
            val w = source.width
            val h = source.height
            val pixels = IntArray(w * h)
            source.getPixels(pixels, 0, w, 0, 0, w, h)
            if (r > 0) {
                // Three box passes in each direction approach a gaussian blur.
                repeat(3) {
                    boxBlur(pixels, w, h, r, true)
                    boxBlur(pixels, w, h, r, false)
                }
            }
            val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            result.setPixels(pixels, 0, w, 0, 0, w, h)
            return result
        }

        private fun boxBlur(pixels: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
            // A horizontal pass walks the h rows of length w, and a vertical pass walks the w
            // columns of length h. The index l*w+i or i*w+l maps back to the flat array.
            val lines = if (horizontal) h else w
            val length = if (horizontal) w else h
            val line = IntArray(length)
            for (l in 0 until lines) {
                // The line is copied first, so every average in this pass reads the pre-pass
                // values, not ones already blurred.
                for (i in 0 until length) line[i] = pixels[if (horizontal) l * w + i else i * w + l]
                for (i in 0 until length) {
                    var a = 0; var red = 0; var g = 0; var b = 0
                    // At the edges the window is clipped instead of padded. For r=1 and one
                    // channel 0, 30, 60: i=0 averages 0 and 30 to 15, i=1 gives 90/3=30, and i=2
                    // gives 90/2=45.
                    val from = maxOf(0, i - r)
                    val to = minOf(length - 1, i + r)
                    for (j in from..to) {
                        val c = line[j]
                        // Alpha uses ushr so the top byte is read unsigned. Each channel is summed
                        // separately.
                        a += c ushr 24; red += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                    }
                    val n = to - from + 1
                    pixels[if (horizontal) l * w + i else i * w + l] =
                        ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
                }
            }
        }
    }
}
