/*
 * Holds one menu row's items, with an optional lookup tag and a visibility flag.
 */
package im.actor.sdk.view.adapters

class ContextMenuMultiItem(
    val items: java.util.ArrayList<im.actor.sdk.view.adapters.ContextMenuItem>
) {
    var tag: String? = null
    var isVisible: Boolean = true
}
