package androidx.recyclerview.widget

import android.content.Context

/**
 * The layout manager of a chat's message list (newest item at position 0).
 */
class ChatLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Tells on each scroll (onLoadAny), and when the scroll comes within a few items of the
     * newest end (onLoadNew) or of the oldest end (onLoadOld) of the list.
     */
    abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        abstract fun onLoadNew()
        abstract fun onLoadOld()
        abstract fun onLoadAny()

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dx == 0 && dy == 0) return
            onLoadAny()
            if (layoutManager.findFirstVisibleItemPosition() <= THRESHOLD) {
                onLoadNew()
            }
            if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1 - THRESHOLD) {
                onLoadOld()
            }
        }

        companion object {
            private const val THRESHOLD = 4
        }
    }
}
