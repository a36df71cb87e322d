package im.actor.sdk.view.dragablerecyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.sign

/**
 * A row that HorizontalListSwipeHelper lets the user swipe sideways: its top child follows the
 * finger, in the supported directions, over the children below it. Let go past half the row's
 * width, or flung that way, it leaves the row to that side; else it slides back. The listener hears
 * the distance while swiping and, at the end, the direction swiped (NONE when it came back).
 */
open class HorizontalListSwipeItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class SwipeDirection { LEFT, RIGHT, LEFT_AND_RIGHT, NONE }

    var supportedSwipeDirection = SwipeDirection.LEFT_AND_RIGHT
    private var swipeListener: HorizontalListSwipeHelper.OnSwipeListener? = null
    private var viewHolder: RecyclerView.ViewHolder? = null
    private var flingSpeed = 0f

    private val swipeView: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null

    private fun allows(x: Float) = when (supportedSwipeDirection) {
        SwipeDirection.LEFT -> x <= 0
        SwipeDirection.RIGHT -> x >= 0
        SwipeDirection.LEFT_AND_RIGHT -> true
        SwipeDirection.NONE -> false
    }

    fun setFlingSpeed(speed: Float) {
        flingSpeed = speed
    }

    fun handleSwipeMoveStarted(listener: HorizontalListSwipeHelper.OnSwipeListener?) {
        swipeListener = listener
        flingSpeed = 0f
    }

    fun handleSwipeMove(dx: Float, viewHolder: RecyclerView.ViewHolder) {
        val view = swipeView ?: return
        val x = view.translationX + dx
        if (!allows(x)) return
        // A row moved aside is not handed to another item until it is back.
        if (this.viewHolder == null) this.viewHolder = viewHolder.apply { setIsRecyclable(false) }
        view.translationX = x
        swipeListener?.onItemSwiping(this, x)
    }

    fun handleSwipeUp(listener: Animator.AnimatorListener) {
        val view = swipeView ?: return
        val x = view.translationX
        val out = x != 0f && (abs(x) > width / 2f || flingSpeed.sign == x.sign)
        val direction = if (!out) SwipeDirection.NONE else if (x < 0) SwipeDirection.LEFT else SwipeDirection.RIGHT
        val ended = swipeListener
        swipeListener = null
        view.animate().translationX(if (out) x.sign * width else 0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                if (!out) release()
                ended?.onItemSwipeEnded(this@HorizontalListSwipeItem, direction)
                listener.onAnimationEnd(animation)
            }
        }).start()
    }

    fun resetSwipe(animate: Boolean) {
        val view = swipeView ?: return
        if (animate) view.animate().translationX(0f).withEndAction { release() }.start()
        else {
            view.translationX = 0f
            release()
        }
    }

    private fun release() {
        viewHolder?.setIsRecyclable(true)
        viewHolder = null
    }
}
