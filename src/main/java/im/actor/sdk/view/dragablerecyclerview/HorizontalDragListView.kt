/*
 * Gives the drag list a horizontal LinearLayoutManager and allows dragging along the horizontal
 * axis only.
 */
package im.actor.sdk.view.dragablerecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.woxthebox.draglistview.DragListView

/**
 * A row of items that can be reordered by dragging them along it.
 */
class HorizontalDragListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DragListView(context, attrs) {

    interface DragListListener : DragListView.DragListListener

    interface DragListCallback : DragListView.DragListCallback

    /**
     * onFinishInflate runs only after inflation from XML, so a view built in code keeps the
     * library's default layout and drag directions.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        setCanDragHorizontally(true)
        setCanDragVertically(false)
    }
}
