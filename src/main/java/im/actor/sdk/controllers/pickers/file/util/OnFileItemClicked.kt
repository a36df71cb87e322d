package im.actor.sdk.controllers.pickers.file.util

import im.actor.sdk.controllers.pickers.file.items.ExplorerItem

/**
 * The picker's answer to a tap or a long press on a row of the explorer.
 */
interface OnFileItemClicked {
    fun onFileItemClicked(item: ExplorerItem)
    fun onFileItemLongClicked(item: ExplorerItem): Boolean
}
