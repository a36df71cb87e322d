/*
 * Supplies a chat's message data to the shared chat view model base. History is read from local
 * message and gap tables keyed by the peer's unique id, and remote loads are described by filters
 * that set only a mode and a key. In-chat search runs through a paging source that asks the server
 * for 100 results per page from an offset, loads the senders before passing the results on, and
 * records the total count. searchInPeer resets that count and remembers the query before
 * delegating to the base, so only responses for the newest query update what
 * getChatSearchTotalCount returns.
 */
package im.actor.core.modules.chats.view.viewmodel

import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import im.actor.core.api.ApiListLoadMode
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.storage.ChatSearchResultItem
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.core.utils.loadhistory.entity.message.MessageGapModel
import im.actor.runtime.function.Consumer
import im.actor.runtime.function.Function
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ChatViewModel(peer: Peer) : BaseChatViewModel<Unit>(peer, null) {

    /**
     * Total matches reported by the server for currentSearchQuery; null until the first page of
     * that search arrives.
     */
    private var searchTotalCount: Int? = null

    /**
     * Query of the newest search, compared in load so that counts from stale searches are
     * discarded.
     */
    private var currentSearchQuery: String? = null

    /**
     * Returns the last-read date only when it is older than the dialog's date, that is, when
     * unread messages exist; otherwise it returns null, and it also returns null when no dialog
     * exists. Example: read at 100 with dialog date 150 gives 100, while read at 150 gives null.
     */
    override suspend fun getLastReadDate(): Long? {
        val dialog = ActorSDKMessenger.messenger().moduleContext.messagesModule.dialogsEngine.getValue(peer.uniqueId)
            ?: return null

        val lastReadMessageDate = ActorSDKMessenger.messenger().getConversationVM(peer).lastReadMessageDate
        return if (lastReadMessageDate < dialog.date) {
            lastReadMessageDate
        } else {
            null
        }
    }

    override suspend fun loadBackwardFromDB(key: Long, limit: Int): List<ChatItemModel.MessageModel> =
        messagesDao.getBackward(peer.uniqueId, key, limit)

    override suspend fun loadForwardFromDB(key: Long, limit: Int): List<ChatItemModel.MessageModel> =
        messagesDao.getForward(peer.uniqueId, key, limit)

    /**
     * Both remote filters differ only in load mode, with every other option left false or null.
     */
    override suspend fun getRemoteLoadFilterModelBackward(key: Long) = LoadFilterModel(
        ApiListLoadMode.BACKWARD,
        key,
        false,
        null,
        null,
        null,
        false,
        null
    )

    override suspend fun getRemoteLoadFilterModelForward(key: Long) = LoadFilterModel(
        ApiListLoadMode.FORWARD,
        key,
        false,
        null,
        null,
        null,
        false,
        null
    )

    override suspend fun getBySortDate(sortDate: Long): List<ChatItemModel.MessageModel> =
        messagesDao.getBySortDate(peer.uniqueId, sortDate)

    override fun getAllChatMessagesFlow(): Flow<List<ChatItemModel.MessageModel>> =
        messagesDao.getAllFlow(peer.uniqueId)

    override suspend fun getAllChatMessagesByContentType(contentTypes: List<ContentType>): List<ChatItemModel.MessageModel> =
        messagesDao.getAllByContentType(peer.uniqueId, contentTypes)

    override suspend fun getAllChatMessages(): List<ChatItemModel.MessageModel> =
        messagesDao.getAll(peer.uniqueId)

    override suspend fun getClosestGapBefore(key: Long) =
        gapDao.getClosestBefore(peer.uniqueId, 0, key)

    override suspend fun getClosestGapAfter(key: Long) =
        gapDao.getClosestAfter(peer.uniqueId, 0, key)

    override fun getLastMessageFlow(): Flow<ChatItemModel.MessageModel?> =
         messagesDao.getLastMessageFlow(peer.uniqueId)

    // searching

    override fun getChatSearchPagingSource(query: String): PagingSource<Int, ChatSearchResultItem> {
        return ChatSearchPagingSource(query)
    }

    override suspend fun searchInPeer(query: String): Flow<PagingData<ChatSearchResultItem>> {
        // Clearing the count first makes getChatSearchTotalCount report null until a page for the
        // new query arrives.
        searchTotalCount = null
        currentSearchQuery = query
        return super.searchInPeer(query)
    }

    override suspend fun getChatSearchTotalCount(query: String): Int? {
        return searchTotalCount
    }

    inner class ChatSearchPagingSource(
        private val query: String
    ) : PagingSource<Int, ChatSearchResultItem>() {

        /**
         * Returns the anchor page's prevKey plus one, or 0 when that page or its prevKey is
         * missing, and null without an anchor. Because every page built below has a null prevKey,
         * a refresh with an anchor restarts at offset 0.
         */
        override fun getRefreshKey(state: PagingState<Int, ChatSearchResultItem>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                val anchorPage = state.closestPageToPosition(anchorPosition)
                anchorPage?.prevKey?.plus(1) ?: 0
            }
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ChatSearchResultItem> {

            // Paging only moves forward from offset 0, so a prepend gets an empty page with no
            // keys.
            if (params is LoadParams.Prepend) {
                return LoadResult.Page(emptyList(), null, null)
            }

            // The key is an item offset into the server's results, and the initial load starts at
            // 0.
            val offset = params.key ?: 0

            // Bridges the callback promise into the suspend call; the success and failure
            // callbacks each resume the continuation.
            return suspendCoroutine { continuation ->
                ActorSDKMessenger.messenger().moduleContext.messagesModule
                    .requestSearchInDialog(
                        peer,
                        null,
                        query,
                        offset,
                        100
                    )
                    // senders are loaded before the response is passed on
                    .chain(Function { responseSearchInDialog ->
                        ActorSDKMessenger.messenger().moduleContext
                            .updatesModule.loadRequiredPeersForce(
                                responseSearchInDialog.items.map { item ->
                                    ApiUserOutPeer(item.senderId, 0)
                                },
                                emptyList()
                            )
                    })
                    .then(Consumer { responseSearchInDialog ->

                        if (query == currentSearchQuery) {
                            // Stops a slower response for an older query from overwriting the
                            // current query's count.
                            searchTotalCount = responseSearchInDialog.count
                        }

                        // nextKey is the offset after this page. It is null, ending paging, when
                        // the page is empty, the sum is 0, or it equals the server count. Example:
                        // offset 100 with 100 items and count 250 gives 200; offset 200 with 50
                        // items gives 250, so null.
                        val currentOffset = responseSearchInDialog.items.size
                        val nextKey = (offset + currentOffset)
                            .takeIf { it != 0 }
                            ?.takeIf { currentOffset != 0 }
                            ?.takeIf { it != responseSearchInDialog.count }

                        // Items that from cannot convert are dropped, so a page may show fewer
                        // results, while the offset still advances by the raw item count.
                        val result = responseSearchInDialog.items.mapNotNull { ChatSearchResultItem.from(it) }

                        continuation.resume(LoadResult.Page(result, null, nextKey))
                    })
                    .failure(Consumer {
                        // A failed search or sender load becomes a LoadResult.Error rather than an
                        // exception.
                        continuation.resume(LoadResult.Error(it))
                    })
            }
        }
    }
}
