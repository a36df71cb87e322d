/*
 * Turns drag events on a board of page columns into storage updates for the form builder. Dropping
 * an item writes its new row and page to the fragment's list storage. Dropping a column writes the
 * page's new index to page storage. Both mark the fragment as changed, and focus changes only
 * refresh the bottom page number.
 */
package im.actor.core.modules.form.controller

import com.woxthebox.draglistview.BoardView

import im.actor.core.modules.form.entity.Page
import im.actor.runtime.Log

class BoardViewListener(
    private val boardView: BoardView,
    private val fragment: BuilderFragment
) : BoardView.BoardListener {
    override fun onItemDragStarted(column: Int, row: Int) {
        Log.d("onItemDragStarted", "$column $row")
    }

    override fun onItemDragEnded(fromColumn: Int, fromRow: Int, toColumn: Int, toRow: Int) {
        // A column or row of -1 means there was no drop target, and a drop at the starting spot
        // changes nothing.
        if (toColumn == -1 || toRow == -1) return
        if (fromColumn != toColumn || fromRow != toRow) {
            val page = boardView.getHeaderView(toColumn).tag as Page

            // The item is read from the target adapter at its new row. movePage records whether
            // its old page tag differed from the target header's page before the tag is
            // overwritten.
            val item = fragment.getColumnAdapter(toColumn).getItem(toRow)
            val movePage = item.pageTag != page.tag
            item.pageTag = page.tag
            val formElement = item.toFormElement()

            fragment.listStorage.updatePosition(formElement, toRow, movePage)

            fragment.changed = true

            // keep the moved item's selection in sync between the two columns
            if (fragment.isMultiSelectMode && fromColumn != toColumn) {
                val fromAdapter = fragment.getColumnAdapter(fromColumn)
                if (fromAdapter.getSelectedItems().firstOrNull { o -> o.tag == item.tag } != null) {
                    fromAdapter.addOrRemoveSelectedItem(item)
                    val toAdapter = fragment.getColumnAdapter(toColumn)
                    if (toAdapter.getSelectedItems().firstOrNull { o -> o.tag == item.tag } == null) {
                        toAdapter.addOrRemoveSelectedItem(item)
                    }
                }
            }
        }
    }

    override fun onItemChangedColumn(oldColumn: Int, newColumn: Int) {
    }

    override fun onFocusedColumnChanged(oldColumn: Int, newColumn: Int) {
        fragment.updateBottomPageNumber(newColumn)
    }

    override fun onColumnDragStarted(position: Int) {}

    override fun onColumnDragChangedPosition(oldPosition: Int, newPosition: Int) {

    }

    override fun onColumnDragEnded(fromPosition: Int, toPosition: Int) {
        val header = boardView.getHeaderView(toPosition)
        val page: Page = header.tag as Page
        // The page comes from the header tag at the drop position, and that board index is
        // converted by getRealIndex before it is stored.
        fragment.pageStorage.updatePosition(page, fragment.getRealIndex(toPosition))
        fragment.updateHeaderTitle()
        fragment.changed = true
    }

    override fun onItemChangedPosition(oldColumn: Int, oldRow: Int, newColumn: Int, newRow: Int) {

    }
}
