/*
 * Supplier callable returning the fragment's current first visible chat item, or null when
 * getFirstVisibleItem gives none.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.storage.ChatItemModel

private class CenterFirstVisibleItemProvider(
    private val fragment: MessagesFragment<*, *>,
) : () -> ChatItemModel? {

    override fun invoke(): ChatItemModel? {
        return fragment.getFirstVisibleItem()
    }
}
