/*
 * Shows a list row's items for reordering. From construction on it observes them and replaces the
 * whole list, sorted by sortKey, on each emission. A finished drag recomputes only the moved
 * item's key from its new neighbours and sends that item through updateRowItem; all other items
 * keep their keys.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.list.page

import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.util.JavaUtil
import im.actor.sdk.databinding.ShowcaseListEditItemBinding

/**
 * The items of a list row in its page editor; a dropped item gets the sort key midway between
 * its new neighbours.
 */
class EditListPageAdapter(
    private val fragment: BaseShowcaseFragment<*>,
    rowModel: RowModel
) : DragItemAdapter<RowItemModel, EditListPageViewHolder>(), DragListView.DragListListener {

    init {
        itemList = mutableListOf()
        // viewLifecycleOwner is read here, so the adapter can only be built while the fragment's
        // view exists.
        fragment.viewModel.getRowItemsLive(fragment.requirePeer(), rowModel.randomId)
            .observe(fragment.viewLifecycleOwner) {
                itemList = it.sortedBy { item -> item.sortKey }.toMutableList()
                notifyDataSetChanged()
            }
    }

    override fun getUniqueItemId(position: Int): Long = itemList[position].randomId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditListPageViewHolder =
        EditListPageViewHolder(fragment, ShowcaseListEditItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: EditListPageViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(itemList[position])
    }

    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
    }

    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        // A drop in the same place keeps the key and sends no update.
        if (fromPosition == toPosition) return
        val item = itemList[toPosition]
        val before = if (toPosition > 0) itemList[toPosition - 1].sortKey else 0L
        // Example: neighbours with keys 100 and 200 give (100 + 200) / 2 = 150. At the top the
        // lower bound is 0, and at the bottom the upper bound is JavaUtil.getSortKey(0L).
        val after = if (toPosition < itemCount - 1) itemList[toPosition + 1].sortKey else JavaUtil.getSortKey(0L)
        item.sortKey = (before + after) / 2
        fragment.module.updateRowItem(fragment.requirePeer(), item)
    }
}
