package im.actor.core.modules.showcase.util

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

/**
 * Moves to the next item every interval while the list is idle. Any scroll, including its own
 * smooth scroll, stops the timer, and settling back to idle restarts it with a full delay.
 */
class AutoScrollLinearLayoutManager : LinearLayoutManager {
    private var isAutoScroll: Boolean = true
    var interval = DEFAULT_INTERVAL

    /**
     * The handler holds this manager only through a weak reference, so a queued message does not
     * keep it reachable.
     */
    private val myHandler: MyHandler = MyHandler(this)
    private val myContext: Context?

    /**
     * Constructor
     *
     * @param context Current context, it will be used to access resources.
     */
    constructor(context: Context?) : super(context) {
        // Runs before myContext is assigned. That is fine because the first tick is delayed by
        // interval, so scrollOnce cannot run inside the constructor.
        startAutoScroll()
        this.myContext = context
    }

    /**
     * Constructor
     *
     * @param context       Current context, it will be used to access resources.
     * @param orientation   Layout orientation. Should be [.HORIZONTAL] or [.VERTICAL]
     * @param reverseLayout When set to true, layouts from end to start.
     */
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout) {
        startAutoScroll()
        this.myContext = context
    }

    /**
     * Constructor used when layout manager is set in XML by RecyclerView attribute
     * "layoutManager". Defaults to VERTICAL orientation.
     *
     * @param context      Current context, it will be used to access resources.
     * @param attrs        AttributeSet containing styled attributes.
     * @param defStyleAttr Default style attribute to apply.
     * @param defStyleRes  Default style resource to apply.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        startAutoScroll()
        this.myContext = context
    }

    //public to start timer
    fun startAutoScroll() {
        isAutoScroll = true
        // sendScrollMessage drops any pending tick first, so repeated calls reset the timer rather
        // than stacking ticks.
        sendScrollMessage(interval)
    }

    //public to start timer with target delayTimeInMills
    fun startAutoScroll(delayTimeInMills: Int) {
        isAutoScroll = true
        sendScrollMessage(delayTimeInMills.toLong())
    }

    //public to stop timer
    fun stopAutoScroll() {
        isAutoScroll = false
        myHandler.removeMessages(SCROLL_WHAT)
    }

    //set timer to scroll to the next item in your RecyclerView
    private fun sendScrollMessage(delayTimeInMills: Long) {
        /* remove messages before, if any */
        myHandler.removeMessages(SCROLL_WHAT)

        /* send message with delay */
        myHandler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills)
    }

    /**
     * function to scroll to the next item in your RecyclerView
     */
    fun scrollOnce() {
        // With fewer than two items there is nothing to cycle to, and an empty list would
        // otherwise hit a modulo by zero below.
        if (itemCount < 2) {
            return
        }

        val lastItem = findFirstCompletelyVisibleItemPosition()
        // Wraps to the start. For example, with 5 items and item 4 visible, the target is 0. If no
        // item is fully visible, NO_POSITION (-1) gives target 0.
        var currentItem = (lastItem + 1) % itemCount


        val smoothScroller = LinearSmoothScroller(myContext)
        smoothScroller.targetPosition = currentItem

        startSmoothScroll(smoothScroller)

    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (isAutoScroll) {
                sendScrollMessage(interval)
            }
        } else {
            myHandler.removeMessages(SCROLL_WHAT)
        }
    }

    companion object {
        /**
         * what value of message to be sent in MyHandler
         */
        const val SCROLL_WHAT: Int = 0

        /**
         * In milliseconds, since it is passed as the sendEmptyMessageDelayed delay.
         */
        const val DEFAULT_INTERVAL: Long = 5000

        /**
         * A message handler, which will control the message sent and received
         */
        private class MyHandler internal constructor(autoScrollLinearLayoutManager: AutoScrollLinearLayoutManager) : Handler() {
            private val autoScrollLinearLayoutManager: WeakReference<AutoScrollLinearLayoutManager?> = WeakReference(autoScrollLinearLayoutManager)

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    SCROLL_WHAT -> {
                        val autoScrollLinearLayoutManager = autoScrollLinearLayoutManager.get()
                        if (autoScrollLinearLayoutManager != null) {
                            autoScrollLinearLayoutManager.scrollOnce()
                            // Re-arms the next tick, so the loop runs until stopAutoScroll or
                            // until the manager is collected.
                            autoScrollLinearLayoutManager.sendScrollMessage(autoScrollLinearLayoutManager.interval)
                        }
                    }
                    else -> {}
                }
            }


        }
    }

}
