package im.actor.core.modules.chats.controller

import im.actor.core.modules.chats.storage.ChatItemModel

/**
 * Selector function to map incoming new message and extract it's rid.
 */
private object MessageRidSelector : (ChatItemModel.MessageModel?) -> Long? {
    /**
     * A null model maps to a null rid, so callers cannot tell no message from a missing rid.
     */
    override fun invoke(model: ChatItemModel.MessageModel?): Long? {
        return model?.rid
    }
}
