package im.actor.sdk.controllers.conversation.attach.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * The trimmer's strip of frames: the video's thumbnails side by side, left to right.
 */
class VideoFramesView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var bitmaps: List<Bitmap> = emptyList()

    fun setBitmapList(bitmaps: List<Bitmap>) {
        this.bitmaps = bitmaps.toList()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var left = 0f
        for (bitmap in bitmaps) {
            canvas.drawBitmap(bitmap, left, 0f, null)
            left += bitmap.width
        }
    }
}
