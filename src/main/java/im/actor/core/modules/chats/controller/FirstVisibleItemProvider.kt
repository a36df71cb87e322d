/*
 * Supplier callable returning the fragment's first visible chat item, or null, each time it is
 * invoked.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.storage.ChatItemModel

private class FirstVisibleItemProvider(
    private val fragment: MessagesFragment<*, *>,
) : () -> ChatItemModel? {

    override fun invoke(): ChatItemModel? {
        return fragment.getFirstVisibleItem()
    }

}
