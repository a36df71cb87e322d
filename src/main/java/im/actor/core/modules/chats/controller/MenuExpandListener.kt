/*
 * Hides the chat menu's other visible items while the search item is expanded and brings back
 * exactly those items on collapse. It also shows and hides the fragment's search UI. Collapse
 * restores only the items recorded by the previous expand, so the two calls must come in that
 * order.
 */
package im.actor.core.modules.chats.controller

import android.view.Menu
import android.view.MenuItem

class MenuExpandListener(private val menu: Menu, private val fragment: BaseChatFragment<*, *>) :
    MenuItem.OnActionExpandListener {

    /**
     * Holds the items hidden by the last expand. It is emptied once collapse has made them visible
     * again.
     */
    val visibleItems = arrayListOf<MenuItem>()

    // Hides every other visible item while search is expanded and remembers them
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        visibleItems.clear()
        val menu = menu
        val fragment = fragment
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Items that were already hidden are not recorded, so collapse leaves them hidden.
            if (item.isVisible && item != fragment.searchMenuItem) {
                item.isVisible = false
                visibleItems.add(item)
            }
        }
        fragment.showSearch()
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        val menu = menu
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            if (visibleItems.contains(menuItem)) {
                menuItem.isVisible = true
            }
        }
        visibleItems.clear()
        fragment.hideSearch()
        return true
    }

}
