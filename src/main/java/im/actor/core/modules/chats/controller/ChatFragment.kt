/*
 * Plain chat screen on ChatViewModel, using Unit as its local load filter model, which carries no
 * data.
 */
package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.view.viewmodel.ChatViewModel

class ChatFragment : BaseChatFragment<ChatViewModel, Unit>() {

    override fun getInitialLocalLoadFilterModel() = Unit
}
