/*
 * Answers BaseChatViewModel's queries for the whole chat of a sub-system group, threads included.
 * Each database query is narrowed only by the peer's uniqueId and the hidden content types. The
 * server filters name no parent, and gaps are always looked up under parent 0. The hidden list is
 * read from localLoadFilter on each call, so a new filter applies at the next page load.
 */
package im.actor.core.modules.chats.view.viewmodel

import androidx.paging.PagingSource
import im.actor.core.api.ApiListLoadMode
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.storage.ChatSearchResultItem
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.flow.Flow

/**
 * The whole chat of a sub-system group, threads included, without the content types that the
 * filter hides; searched in the chat database.
 */
class EntityPublicChatViewModel(peer: Peer, filter: EntityPublicChatLocalLoadFilterModel) :
    BaseChatViewModel<EntityPublicChatViewModel.Companion.EntityPublicChatLocalLoadFilterModel>(peer, filter) {

    /**
     * A getter, so the hidden types always follow the current filter.
     */
    private val hidden get() = localLoadFilter.hiddenContentTypes

    /**
     * A read date of zero or less gives null, as if nothing had been read.
     */
    override suspend fun getLastReadDate(): Long? =
        ActorSDKMessenger.messenger().getConversationVM(peer).lastReadMessageDate.takeIf { it > 0 }

    override suspend fun loadBackwardFromDB(key: Long, limit: Int) = messagesDao.getBackward(peer.uniqueId, hidden, key, limit)

    override suspend fun loadForwardFromDB(key: Long, limit: Int) = messagesDao.getForward(peer.uniqueId, hidden, key, limit)

    override suspend fun getRemoteLoadFilterModelBackward(key: Long) = remoteFilter(ApiListLoadMode.BACKWARD, key)

    override suspend fun getRemoteLoadFilterModelForward(key: Long) = remoteFilter(ApiListLoadMode.FORWARD, key)

    /**
     * No parent list is passed, unlike the per-thread model; only the direction and the sort key
     * vary.
     */
    private fun remoteFilter(mode: ApiListLoadMode, key: Long) = LoadFilterModel(mode, key, false, null, null, null, false, null)

    override suspend fun getBySortDate(sortDate: Long) = messagesDao.getBySortDate(peer.uniqueId, hidden, sortDate)

    override fun getAllChatMessagesFlow() = messagesDao.getAllFlow(peer.uniqueId, hidden)

    /**
     * Ignores the hidden types and uses only the content types it is given.
     */
    override suspend fun getAllChatMessagesByContentType(contentTypes: List<ContentType>) =
        messagesDao.getAllByContentType(peer.uniqueId, contentTypes)

    override suspend fun getAllChatMessages() = messagesDao.getAll(peer.uniqueId, hidden)

    /**
     * Parent 0 here is the same key the per-thread model uses when it has no parentId.
     */
    override suspend fun getClosestGapBefore(key: Long) = gapDao.getClosestBefore(peer.uniqueId, 0, key)

    override suspend fun getClosestGapAfter(key: Long) = gapDao.getClosestAfter(peer.uniqueId, 0, key)

    override fun getLastMessageFlow(): Flow<ChatItemModel.MessageModel?> = messagesDao.getLastMessageFlow(peer.uniqueId, hidden)

    override fun getChatSearchPagingSource(query: String): PagingSource<Int, ChatSearchResultItem> =
        messagesDao.getSearchPagingSource(peer.uniqueId, hidden, query)

    override suspend fun getChatSearchTotalCount(query: String): Int? = messagesDao.getSearchResultCount(peer.uniqueId, hidden, query)

    companion object {
        // The only setting is the hidden list. Replacing it through changeLocalLoadFilter
        // invalidates the paging source and reloads the list.
        data class EntityPublicChatLocalLoadFilterModel(val hiddenContentTypes: List<ContentType>)
    }
}
