/*
 * Drives horizontal swipe gestures on HorizontalListSwipeItem rows inside a RecyclerView. Once
 * attached, it gets each touch event as an item-touch listener, feeds it to a GestureDetector, and
 * remembers the row under ACTION_DOWN if that row allows some swipe direction. The inner gesture
 * listener decides when a drag counts as a horizontal swipe, then claims the touch stream and
 * forwards move distances and fling speed to that row. On release the row finishes its swipe and
 * the other rows are reset once its animation ends, while any scroll state change resets all rows.
 * attachToRecyclerView must run before any touch or reset, since the recycler field is
 * dereferenced with !!.
 */
package im.actor.sdk.view.dragablerecyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

class HorizontalListSwipeHelper(applicationContext: Context?, listener: OnSwipeListener?) : RecyclerView.OnScrollListener(), RecyclerView.OnItemTouchListener {

    internal var mSwipeListener: OnSwipeListener? = null
    private val mGestureListener: GestureListener
    private val mGestureDetector: GestureDetector
    private var mRecyclerView: RecyclerView? = null
    private var mSwipeView: HorizontalListSwipeItem? = null
    private var mTouchSlop: Int = 0

    init {
        this.mSwipeListener = listener
        this.mGestureListener = GestureListener()
        this.mGestureDetector = GestureDetector(applicationContext, mGestureListener)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) { /* do nothing */
    }

    /**
     * Returning true once a swipe has started makes RecyclerView send the rest of the gesture to
     * onTouchEvent instead of scrolling or passing it to children.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
        handleTouch(rv, event)

        return mGestureListener.isSwipeStarted
    }

    override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
        handleTouch(rv, event)
    }

    /**
     * Every scroll state change, including settling back to idle, animates all swiped rows back.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        resetSwipedViews(null)
    }

    /**
     * Resets each visible child that is a swipe item except exceptionView, so the row that was
     * just released keeps its own state.
     */
    fun resetSwipedViews(exceptionView: View?) {
        val count = mRecyclerView!!.childCount
        for (i in 0 until count) {
            val child = mRecyclerView!!.getChildAt(i)
            if (child is HorizontalListSwipeItem && child != exceptionView) {
                child.resetSwipe(true)
            }
        }
    }

    private fun handleTouch(rv: RecyclerView, event: MotionEvent) {
        val gestureDetector = mGestureDetector
        // The detector must see ACTION_DOWN before the row is chosen, so that onDown has already
        // cleared isSwipeStarted for the new gesture.
        gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val downView = rv.findChildViewUnder(event.x, event.y)
                // Rows whose supported direction is NONE are never recorded, so the gesture
                // callbacks see a null mSwipeView and do nothing.
                if (downView is HorizontalListSwipeItem && downView.supportedSwipeDirection !== HorizontalListSwipeItem.SwipeDirection.NONE) {
                    mSwipeView = downView
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mSwipeView != null) {
                    // Keep a reference: mSwipeView is cleared right after this call
                    val swipeView = mSwipeView!!
                    swipeView.handleSwipeUp(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            resetSwipedViews(swipeView)
                        }
                    })
                } else {
                    resetSwipedViews(null)
                }

                // Clearing this means the next gesture acts only on a row picked by its own
                // ACTION_DOWN.
                mSwipeView = null

                // Gives parent views back the right to intercept touches once the gesture ends.
                mRecyclerView!!.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    /**
     * Can be called when not attached; it removes both listener registrations made by
     * attachToRecyclerView.
     */
    fun detachFromRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView!!.removeOnItemTouchListener(this)
            mRecyclerView!!.removeOnScrollListener(this)
        }
        mRecyclerView = null
    }

    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        this.mRecyclerView = recyclerView
        recyclerView!!.addOnItemTouchListener(this)
        recyclerView.addOnScrollListener(this)

        // onScroll requires a horizontal drag of more than twice this slop before a swipe begins.
        mTouchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
    }

    fun setSwipeListener(listener: OnSwipeListener?) {
        this.mSwipeListener = listener
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        var isSwipeStarted: Boolean = false
            private set

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e1 == null || mSwipeView == null || mRecyclerView!!.scrollState != RecyclerView.SCROLL_STATE_IDLE)
                return false

            val dX = Math.abs(e2.x - e1.x)
            val dY = Math.abs(e2.y - e1.y)

            // With a touch slop of 8 px, a drag of 20 px across and 9 px down starts a swipe
            // because 20 > 16 and 10 > 9, while 20 across and 11 down does not. Once set, the flag
            // stays set until the next onDown.
            if (!isSwipeStarted && dX > mTouchSlop * 2 && dX * .5f > dY) {
                isSwipeStarted = true
                // Stops parent views from taking over the gesture as a scroll of their own.
                mRecyclerView!!.requestDisallowInterceptTouchEvent(true)

                mSwipeView!!.handleSwipeMoveStarted(mSwipeListener)

                if (mSwipeListener != null)
                    mSwipeListener!!.onItemSwipeStarted(mSwipeView)
            }

            if (isSwipeStarted) {
                // distanceX is the previous x minus the current x, so negating it gives movement
                // in the finger's direction, positive to the right.
                mSwipeView!!.handleSwipeMove(-distanceX, mRecyclerView!!.getChildViewHolder(mSwipeView!!))
            }

            return isSwipeStarted
        }

        /**
         * Only records the horizontal velocity on the row. It requires both events, a recorded
         * row, an idle list and a supported direction.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (!canStartSwipe(e1, e2))
                return false

            mSwipeView!!.setFlingSpeed(velocityX)
            return true
        }

        /**
         * Returning true from onDown lets the detector keep reporting scroll and fling events for
         * this gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            isSwipeStarted = false
            return true
        }

        private fun canStartSwipe(e1: MotionEvent?, e2: MotionEvent?): Boolean {
            return !(e1 == null || e2 == null || mSwipeView == null ||
                    mRecyclerView!!.scrollState != RecyclerView.SCROLL_STATE_IDLE ||
                    mSwipeView!!.supportedSwipeDirection === HorizontalListSwipeItem.SwipeDirection.NONE)
        }
    }

    interface OnSwipeListener {
        fun onItemSwipeEnded(item: HorizontalListSwipeItem?, swipedDirection: HorizontalListSwipeItem.SwipeDirection)

        fun onItemSwipeStarted(item: HorizontalListSwipeItem?)

        fun onItemSwiping(item: HorizontalListSwipeItem?, swipedDistanceX: Float)
    }

    /**
     * Empty defaults let callers override only the callbacks they need.
     */
    abstract class OnSwipeListenerAdapter : OnSwipeListener {
        override fun onItemSwipeStarted(item: HorizontalListSwipeItem?) {}
        override fun onItemSwiping(item: HorizontalListSwipeItem?, swipedDistanceX: Float) {}
        override fun onItemSwipeEnded(item: HorizontalListSwipeItem?, swipedDirection: HorizontalListSwipeItem.SwipeDirection) {}
    }
}
