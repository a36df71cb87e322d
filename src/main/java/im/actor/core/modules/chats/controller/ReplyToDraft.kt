package im.actor.core.modules.chats.controller

import im.actor.core.entity.Draft
import im.actor.core.modules.chats.storage.ChatItemModel

suspend fun replyToDraft(draft: Draft, fragment: BaseChatFragment<*, *>) {
    val rid = draft.rid.toLong()
    // If no message has this rid, the reply state is left unchanged.
    val message = fragment.viewModel.getMessageByRid(rid) as ChatItemModel.MessageModel?
    message?.let {
        fragment.messagesDefaultFragment.replyMessage(it, false)
    }
}
