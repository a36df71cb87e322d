/*
 * Positions below headers.size are header views, and every later position maps to the wrapped
 * adapter's position minus headers.size. An observer registered at construction shifts each change
 * from the wrapped adapter by the header count before passing it on, so the RecyclerView sees one
 * continuous list. Headers are only ever appended.
 */
package im.actor.sdk.view.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows header views above the items of another adapter, whose changes it passes on.
 */
class HeaderViewRecyclerAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast lets the wrapped adapter create and bind the plain ViewHolder type that this
     * adapter works with.
     */
    @Suppress("UNCHECKED_CAST")
    private val wrapped = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private val headers = ArrayList<View>()

    init {
        wrapped.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(headers.size + positionStart, itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(headers.size + positionStart, itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(headers.size + positionStart, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(headers.size + positionStart, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // A block move is sent as itemCount single moves, each offset by the headers: with
                // 2 headers, moving 3 items from 0 to 5 sends 2→7, 3→8 and 4→9.
                for (i in 0 until itemCount) notifyItemMoved(headers.size + fromPosition + i, headers.size + toPosition + i)
            }
        })
    }

    fun addHeaderView(view: View) {
        headers.add(view)
        // The new header is at index headers.size - 1, so the insert also pushes every wrapped
        // item down one place.
        notifyItemInserted(headers.size - 1)
    }

    override fun getItemCount() = headers.size + wrapped.itemCount

    /**
     * Each header gets its own type, Int.MIN_VALUE plus its index, so onCreateViewHolder can find
     * the header view from the type alone.
     */
    override fun getItemViewType(position: Int) =
        if (position < headers.size) HEADER_TYPE + position else wrapped.getItemViewType(position - headers.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType in HEADER_TYPE until HEADER_TYPE + headers.size) {
            object : RecyclerView.ViewHolder(headers[viewType - HEADER_TYPE]) {}
        } else {
            wrapped.onCreateViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Headers are not bound, because their holders wrap the header view as it is.
        if (position >= headers.size) wrapped.onBindViewHolder(holder, position - headers.size)
    }

    private companion object {
        /**
         * Header view types count up from here, below any type an adapter would use.
         */
        const val HEADER_TYPE = Int.MIN_VALUE
    }
}
