package im.actor.sdk.view.dragablerecyclerview

import android.view.View
import com.woxthebox.draglistview.DragItemAdapter

/**
 * The adapter of a HorizontalDragListView: its items can be dragged to other places.
 */
abstract class HorizontalDragItemAdapter<T, VH : HorizontalDragItemAdapter.ViewHolder> : DragItemAdapter<T, VH>() {

    /**
     * @param handleResId the view that starts a drag
     * @param dragOnLongPress whether a long press starts it, rather than a touch
     */
    abstract class ViewHolder(itemView: View, handleResId: Int, dragOnLongPress: Boolean) :
        DragItemAdapter.ViewHolder(itemView, handleResId, dragOnLongPress)
}
