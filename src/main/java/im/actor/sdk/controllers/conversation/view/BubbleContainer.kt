package im.actor.sdk.controllers.conversation.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import im.actor.sdk.util.Screen

/**
 * The row of one chat item: its bubble sits at the end for the user's own messages and at the
 * start for others', at most four fifths of the row wide, unless it is full size.
 */
class BubbleContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var isFullSize = false
    private var isOut = false

    init {
        val padding = Screen.dp(4f)
        setPadding(padding * 2, padding, padding * 2, padding)
    }

    fun makeFullSizeBubble() {
        isFullSize = true
        requestLayout()
    }

    fun setOut(out: Boolean) {
        isOut = out
        requestLayout()
    }

    fun setHidden(hidden: Boolean) {
        visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (i in 0 until childCount) {
            val params = getChildAt(i).layoutParams as LayoutParams
            params.gravity = if (isFullSize) Gravity.CENTER_HORIZONTAL else if (isOut) Gravity.END else Gravity.START
            params.width = if (isFullSize) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
        }
        if (isFullSize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // the bubble takes its content's width, up to four fifths of the row, and the height that
        // its content takes at that width
        var narrowed = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val max = width * 4 / 5
            if (child.measuredWidth > max) {
                (child.layoutParams as LayoutParams).width = max
                narrowed = true
            }
        }
        if (narrowed) super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
