/*
 * Shows pinned dialogs as draggable rows, each a PinnedDialogView bound by a view holder, either
 * plainly or in selectable mode. The setters store click handlers, source, the more-button flag
 * and selection settings, and these are applied only when a row is bound. When a drag ends at a
 * new position, the moved item gets a sort key halfway between its neighbours, and
 * onPositionChanged reports it. Recycled holders are unbound.
 */
package im.actor.sdk.controllers.dialogs.view

import android.view.View
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.Dialog
import im.actor.sdk.R
import im.actor.sdk.controllers.dialogs.DialogsSource
import java.util.Date

class PinnedDialogsAdapter :
    DragItemAdapter<PinnedDialogsView.DialogModel, PinnedDialogsAdapter.PinnedDialogsViewHolder>(),
    DragListView.DragListListener {

    private var onDialogClick: ((Dialog) -> Unit)? = null
    private var onMoreClick: ((Dialog) -> Unit)? = null
    private var onPositionChanged: ((PinnedDialogsView.DialogModel) -> Unit)? = null
    private var isSelectable: Boolean = false
    private var checkedCallBacks: PinnedDialogsView.CheckedCallBacks? = null
    private var shouldShowMoreBtn: Boolean = false
    private var source: DialogsSource = DialogsSource.Home


    init {
        // The list starts empty, so getItemCount returns 0 until setItemList supplies items.
        itemList = arrayListOf()
    }

    private fun getItem(position: Int): PinnedDialogsView.DialogModel {
        return itemList[position]
    }

    override fun getUniqueItemId(position: Int): Long {
        // The row id is the dialog peer's unique id, so a row keeps its id while it moves during a
        // drag.
        return getItem(position).dialog.peer.uniqueId
    }

    override fun getItemCount() = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PinnedDialogsViewHolder {
        val dialogView = PinnedDialogView(parent.context)
        // This id matches the handle id given to the holder's constructor, so the row view itself
        // serves as the drag handle.
        dialogView.id = R.id.mainContainer
        return PinnedDialogsViewHolder(dialogView)
    }

    override fun onBindViewHolder(holder: PinnedDialogsViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Selectable mode needs both the flag and a callback; with the flag set but no callback,
        // the row is bound plainly.
        if (isSelectable && checkedCallBacks != null) {
            holder.bindSelectable(getItem(position).dialog, source, shouldShowMoreBtn, onDialogClick, onMoreClick, checkedCallBacks!!)
        } else {
            holder.bind(getItem(position).dialog, source, shouldShowMoreBtn, onDialogClick, onMoreClick)
        }
    }

    override fun onViewRecycled(holder: PinnedDialogsViewHolder) {
        super.onViewRecycled(holder)
        // Lets the row view release what it bound before the holder is reused.
        holder.unbind()
    }

    override fun onItemDragStarted(position: Int) {}

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {}

    /**
     * The item now at toPosition is taken as the moved one, so this relies on the list already
     * being reordered when the drag ends.
     */
    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        if (fromPosition != toPosition) {
            val targetItem = getItem(toPosition)
            // Missing neighbours count as 0 above and the current time below. For example,
            // neighbours 100 and 300 give 200; at the top with 300 below it is 150; at the bottom
            // after 100 it is (100 + now) / 2.
            val above = if (toPosition > 0) getItem(toPosition - 1) else null
            val below =
                if (toPosition < itemCount - 1) getItem(toPosition + 1) else null
            // The moved item gets the midpoint between its neighbours' sort keys
            val newSortKey = ((above?.sortKey ?: 0L) + (below?.sortKey ?: Date().time)) / 2
            // Integer division can return the old key, for example when the item's key is 4 and
            // its neighbours are 4 and 5. In that case nothing is reported.
            if (targetItem.sortKey != newSortKey) {
                targetItem.sortKey = newSortKey
                onPositionChanged?.invoke(targetItem)
            }
        }
    }

    /**
     * None of these setters notifies the adapter, so rows that are already bound keep their old
     * settings until they are bound again.
     */
    fun setOnDialogClick(onDialogClick: ((Dialog) -> Unit)?) {
        this.onDialogClick = onDialogClick
    }

    fun setOnMoreClick(onMoreClick: ((Dialog) -> Unit)?) {
        this.onMoreClick = onMoreClick
    }

    fun setOnItemPositionChanged(onPositionChanged: ((PinnedDialogsView.DialogModel) -> Unit)?) {
        this.onPositionChanged = onPositionChanged
    }

    fun setIsSelectable(isSelectable: Boolean) {
        this.isSelectable = isSelectable
    }

    fun setCheckedCallBack(callBack: PinnedDialogsView.CheckedCallBacks) {
        this.checkedCallBacks = callBack
    }

    fun setShouldShowMoreBtn(shouldShowMoreBtn: Boolean) {
        this.shouldShowMoreBtn = shouldShowMoreBtn
    }

    fun setSource(source: DialogsSource) {
        this.source = source
    }

    /**
     * The true flag asks the library to start a drag on a long press of the handle.
     */
    class PinnedDialogsViewHolder(item: View) : DragItemAdapter.ViewHolder(
        item,
        R.id.mainContainer, true
    ) {
        /**
         * Both bind paths set these through bindInternal, so onItemClicked can reach the current
         * dialog.
         */
        private var dialog: Dialog? = null
        private var onDialogClick: ((Dialog) -> Unit)? = null

        fun bindSelectable(
            dialog: Dialog,
            source: DialogsSource,
            shouldShowMoreBtn: Boolean,
            onDialogClick: ((Dialog) -> Unit)?,
            onMoreClick: ((Dialog) -> Unit)?,
            checkedCallBack: PinnedDialogsView.CheckedCallBacks,
        ) {
            // A click flips the row's check state from what checkedCallBack reports, and then
            // still calls the outer click handler.
            bindInternal(
                dialog = dialog,
                onDialogClick = {
                    if (checkedCallBack.isChecked(it)) {
                        (itemView as PinnedDialogView).isChecked = false
                    } else {
                        (itemView as PinnedDialogView).isChecked = true
                    }
                    onDialogClick?.invoke(it)
                }
            )
            (itemView as PinnedDialogView).bindSelectable(
                dialog,
                source,
                shouldShowMoreBtn,
                onMoreClick,
                checkedCallBack.isChecked(dialog)
            ) { checkedDialog, isChecked ->
                if (isChecked) {
                    // Check changes made on the row are written back to checkedCallBack, which is
                    // read again on every bind.
                    checkedCallBack.setChecked(checkedDialog)
                } else {
                    checkedCallBack.removeChecked(checkedDialog)
                }
            }
        }

        fun bind(
            dialog: Dialog,
            source: DialogsSource,
            shouldShowMoreBtn: Boolean,
            onDialogClick: ((Dialog) -> Unit)?,
            onMoreClick: ((Dialog) -> Unit)?,
        ) {
            bindInternal(dialog, onDialogClick)
            (itemView as PinnedDialogView).bind(dialog, source, shouldShowMoreBtn, onMoreClick)
        }

        /**
         * Before the first bind, dialog is null and a click calls nothing.
         */
        override fun onItemClicked(view: View?) {
            super.onItemClicked(view)
            dialog?.let { onDialogClick?.invoke(it) }
        }

        fun unbind() {
            (itemView as PinnedDialogView).unbind()
        }

        private fun bindInternal(
            dialog: Dialog,
            onDialogClick: ((Dialog) -> Unit)?,
        ) {
            this.dialog = dialog
            this.onDialogClick = onDialogClick
        }


    }


}
