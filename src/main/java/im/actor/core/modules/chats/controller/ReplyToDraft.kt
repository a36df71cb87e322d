/*
 * Opens a reply to the message whose rid the draft holds. If no message is found, nothing happens.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.entity.Draft

suspend fun replyToDraft(draft: Draft, fragment: BaseChatFragment<*, *>) {
    val rid = draft.rid.toLong()
    val message = fragment.viewModel.getMessageByRid(rid)
    message?.let {
        fragment.messagesDefaultFragment.replyMessage(it, false)
    }
}
