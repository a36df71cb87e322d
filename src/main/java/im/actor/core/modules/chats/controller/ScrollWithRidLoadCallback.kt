/*
 * After a history load for a chat completes, scrolls the messages fragment to the message with the
 * requested rid, highlighting it if asked, or shows a not-found toast. A failed load shows a
 * connection-error toast instead. The base-class handling runs first in both cases.
 */
package im.actor.core.modules.chats.controller

import android.content.Context

import androidx.lifecycle.lifecycleScope

import im.actor.core.entity.Peer
import im.actor.core.entity.Message
import im.actor.core.modules.common.controller.DefaultLoadCallback
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory
import im.actor.sdk.R

import kotlinx.coroutines.launch

internal class ScrollWithRidLoadCallback(
    private val fragment: MessagesFragment<*, *>,
    private val rid: Long,
    private val needHighlight: Boolean,
    context: Context,
) : DefaultLoadCallback(context, null, true, null) {

    override fun onComplete(peer: Peer, loadHistory: MessageLoadHistory, hotLoadedMessages: MutableList<Message>?, loadFull: Boolean) {
        super.onComplete(peer, loadHistory, hotLoadedMessages, loadFull)
        // Runs in the view lifecycle scope, so the lookup and scroll are cancelled if the
        // fragment's view is destroyed first.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            // The lookup happens only after the load completes so the newly loaded history can
            // contain the message; null means the rid was not found.
            val scrollToMessage = fragment.viewModel.getMessageByRid(rid)

            if (scrollToMessage != null) {
                fragment.scrollWithRid(scrollToMessage.rid!!, needHighlight)
            } else {
                fragment.toast(R.string.message_not_found)
            }
        }
    }

    override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
        super.onFailed(peer, loadHistory)

        fragment.toast(R.string.error_connection)
    }
}
