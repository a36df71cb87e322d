/*
 * Fills the base chat screen's hooks with queries scoped to one lesson. Every local read passes
 * the peer's uniqueId and the lesson's parentId, and most also pass the hidden content types.
 * Remote loads ask for the lesson's thread through LoadFilterModel. Gap lookups use the same peer
 * and lesson, so history is fetched only around the lesson's own messages.
 */
package im.actor.core.modules.education.view.viewmodel

import androidx.paging.PagingSource
import im.actor.core.api.ApiListLoadMode
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.storage.ChatSearchResultItem
import im.actor.core.modules.chats.view.viewmodel.BaseChatViewModel
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.flow.Flow

/**
 * The chat of a lesson: the messages in the lesson's thread, without the content types that the
 * filter hides.
 */
class EducationChatViewModel(peer: Peer, filter: EducationLocalLoadFilterModel) :
    BaseChatViewModel<EducationChatViewModel.Companion.EducationLocalLoadFilterModel>(peer, filter) {

    /**
     * Read from the current filter on every call rather than copied at construction.
     */
    private val parentId get() = localLoadFilter.parentId
    private val hidden get() = localLoadFilter.hiddenContentTypes

    /**
     * A date of 0 or below becomes null, which means no read position.
     */
    override suspend fun getLastReadDate(): Long? =
        ActorSDKMessenger.messenger().getConversationVM(peer).lastReadMessageDate.takeIf { it > 0 }

    override suspend fun loadBackwardFromDB(key: Long, limit: Int) = messagesDao.getBackward(peer.uniqueId, parentId, hidden, key, limit)

    override suspend fun loadForwardFromDB(key: Long, limit: Int) = messagesDao.getForward(peer.uniqueId, parentId, hidden, key, limit)

    override suspend fun getRemoteLoadFilterModelBackward(key: Long) = remoteFilter(ApiListLoadMode.BACKWARD, key)

    override suspend fun getRemoteLoadFilterModelForward(key: Long) = remoteFilter(ApiListLoadMode.FORWARD, key)

    /**
     * The lesson id goes in as a one-element list. The other arguments are the same for every call
     * and vary only with mode and key.
     */
    private fun remoteFilter(mode: ApiListLoadMode, key: Long) = LoadFilterModel(mode, key, false, listOf(parentId), null, null, false, null)

    override suspend fun getBySortDate(sortDate: Long) = messagesDao.getBySortDate(peer.uniqueId, parentId, hidden, sortDate)

    override fun getAllChatMessagesFlow() = messagesDao.getAllFlow(peer.uniqueId, parentId, hidden)

    /**
     * The requested types are passed instead of hidden, so this list is not limited by the hidden
     * types.
     */
    override suspend fun getAllChatMessagesByContentType(contentTypes: List<ContentType>) =
        messagesDao.getAllByContentType(peer.uniqueId, parentId, contentTypes)

    override suspend fun getAllChatMessages() = messagesDao.getAll(peer.uniqueId, parentId, hidden)

    /**
     * Gaps are kept per lesson, not per content type, so the hidden types do not affect them.
     */
    override suspend fun getClosestGapBefore(key: Long) = gapDao.getClosestBefore(peer.uniqueId, parentId, key)

    override suspend fun getClosestGapAfter(key: Long) = gapDao.getClosestAfter(peer.uniqueId, parentId, key)

    /**
     * Skips hidden types, so the last message shown is the last visible one.
     */
    override fun getLastMessageFlow(): Flow<ChatItemModel.MessageModel?> = messagesDao.getLastMessageFlow(peer.uniqueId, parentId, hidden)

    /**
     * Search covers only the lesson's visible messages, and the total count below uses the same
     * filter so the two agree.
     */
    override fun getChatSearchPagingSource(query: String): PagingSource<Int, ChatSearchResultItem> =
        messagesDao.getSearchPagingSource(peer.uniqueId, parentId, hidden, query)

    override suspend fun getChatSearchTotalCount(query: String): Int? = messagesDao.getSearchResultCount(peer.uniqueId, parentId, hidden, query)

    companion object {
        /**
         * The lesson, the user whose thread a teacher opened (null: the lesson's own chat), whether
         * the reader teaches, and the hidden content types.
         */
        data class EducationLocalLoadFilterModel(val parentId: Long, val receiverUserId: Int?, val isAdmin: Boolean,
                                                 val hiddenContentTypes: List<ContentType>)
    }
}
