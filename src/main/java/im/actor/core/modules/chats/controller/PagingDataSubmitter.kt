/*
 * Hands each PagingData page stream of chat items to the fragment's messagesAdapter under the
 * fragment lifecycle, and does so only if the given scope has not been cancelled.
 */
package im.actor.core.modules.chats.controller

import androidx.paging.PagingData
import im.actor.core.modules.chats.storage.ChatItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Submitter with paging data to messages adapter
 */
private class PagingDataSubmitter(
    private val scope: CoroutineScope,
    private val fragment: MessagesFragment<*, *>,
) {

    suspend operator fun invoke(data: PagingData<ChatItemModel>) {
        scope.apply {
            if (isActive) {
                fragment.messagesAdapter.submitData(fragment.lifecycle, data)
            }
        }
    }
}
