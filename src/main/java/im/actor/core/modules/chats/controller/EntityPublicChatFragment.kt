package im.actor.core.modules.chats.controller

import im.actor.core.entity.ContentType
import im.actor.core.modules.chats.view.viewmodel.EntityPublicChatViewModel
import im.actor.core.modules.chats.view.viewmodel.EntityPublicChatViewModel.Companion.EntityPublicChatLocalLoadFilterModel

/**
 * The chat of a whole sub-system group (the chat_peer extra), without its records unless a
 * sub-class shows them.
 */
open class EntityPublicChatFragment : BaseChatFragment<EntityPublicChatViewModel, EntityPublicChatLocalLoadFilterModel>() {

    override fun getInitialLocalLoadFilterModel() =
        EntityPublicChatLocalLoadFilterModel((ContentType.getServiceTypes() + ContentType.getEntityTypes()).toList())
}
