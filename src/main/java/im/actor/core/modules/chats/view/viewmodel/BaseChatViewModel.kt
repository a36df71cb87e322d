package im.actor.core.modules.chats.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import im.actor.core.api.ApiListLoadMode
import im.actor.core.entity.ContentType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.chats.storage.ChatSearchResultItem
import im.actor.core.modules.chats.storage.ChatStorage
import im.actor.core.modules.messaging.MessagesModule
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.core.utils.loadhistory.entity.message.MessageGapModel
import im.actor.core.utils.loadhistory.storage.LoadHistoryStorage
import im.actor.runtime.mvvm.ValueChangedListener
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The message list of one chat, newest first: pages of the chat database (keyed by sort date), with
 * the server's history loaded into it where the database runs short or holds a gap, and a date
 * item before each day. F is the local filter of the subclass.
 */
abstract class BaseChatViewModel<F>(val peer: Peer, initialLocalLoadFilter: F?) : ViewModel() {

    protected val messagesDao = ChatStorage.getDatabase().messageDao()
    protected val gapDao = LoadHistoryStorage.getDatabase().messageGapDao

    @Suppress("UNCHECKED_CAST")
    var localLoadFilter: F = initialLocalLoadFilter as F
        private set

    val hashTagLiveData = MutableLiveData<String?>()

    // Named apart for the JVM: getLastMessageFlow() is the subclasses' fun.
    val lastMessageFlow: Flow<ChatItemModel.MessageModel?>
        @JvmName("lastMessageFlow") get() = getLastMessageFlow()

    private var source: MessagesPagingSource? = null

    init {
        // Every change of the chat's messages reloads the list around what is shown.
        viewModelScope.launch {
            getAllChatMessagesFlow().distinctUntilChanged().drop(1).collect { source?.invalidate() }
        }
    }

    abstract suspend fun getLastReadDate(): Long?
    abstract suspend fun loadBackwardFromDB(key: Long, limit: Int): List<ChatItemModel.MessageModel>
    abstract suspend fun loadForwardFromDB(key: Long, limit: Int): List<ChatItemModel.MessageModel>
    abstract suspend fun getRemoteLoadFilterModelBackward(key: Long): LoadFilterModel
    abstract suspend fun getRemoteLoadFilterModelForward(key: Long): LoadFilterModel
    abstract suspend fun getBySortDate(sortDate: Long): List<ChatItemModel.MessageModel>
    abstract fun getAllChatMessagesFlow(): Flow<List<ChatItemModel.MessageModel>>
    abstract suspend fun getAllChatMessagesByContentType(contentTypes: List<ContentType>): List<ChatItemModel.MessageModel>
    abstract suspend fun getAllChatMessages(): List<ChatItemModel.MessageModel>
    abstract suspend fun getClosestGapBefore(key: Long): MessageGapModel?
    abstract suspend fun getClosestGapAfter(key: Long): MessageGapModel?
    abstract fun getLastMessageFlow(): Flow<ChatItemModel.MessageModel?>
    abstract fun getChatSearchPagingSource(query: String): PagingSource<Int, ChatSearchResultItem>
    abstract suspend fun getChatSearchTotalCount(query: String): Int?

    fun changeLocalLoadFilter(newLocalLoadFilter: F) {
        localLoadFilter = newLocalLoadFilter
        source?.invalidate()
    }

    /**
     * The newest messages first; onLoaded runs once the first page is there.
     */
    fun loadBackward(onLoaded: () -> Unit): Flow<PagingData<ChatItemModel>> = load(null, onLoaded)

    /**
     * The messages around centerSortDate; onLoaded runs once the first page is there.
     */
    fun loadCenter(centerSortDate: Long, onLoaded: () -> Unit): Flow<PagingData<ChatItemModel>> =
        load(centerSortDate, onLoaded)

    private fun load(initialKey: Long?, onLoaded: () -> Unit): Flow<PagingData<ChatItemModel>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false), initialKey) {
            MessagesPagingSource(onLoaded).also { source = it }
        }.flow.map { pagingData ->
            // The list is newest first, so a day's date item follows its oldest message.
            pagingData.insertSeparators<ChatItemModel.MessageModel, ChatItemModel> { newer, older ->
                if (newer != null && (older == null || !ActorSDKMessenger.messenger().formatter.areSameDays(newer.sortDate, older.sortDate))) {
                    ChatItemModel.ChatDateModel(DateUtils.getStartDateIgnoreCalendarType(newer.sortDate))
                } else {
                    null
                }
            }
        }.cachedIn(viewModelScope)

    suspend fun getMessageByRid(rid: Long): ChatItemModel.MessageModel? =
        messagesDao.get(peer.uniqueId, rid)

    fun getMessageByRidLive(rid: Long): LiveData<ChatItemModel.MessageModel> = messagesDao.getLive(peer.uniqueId, rid)

    /**
     * Asks the server for the message rid; callback gets its sort date on the main thread, or null
     * when the server has no such message.
     */
    fun remoteLoadMessageByRid(rid: Long, callback: (Long?) -> Unit) {
        val filter = LoadFilterModel(ApiListLoadMode.FORWARD, null, false, null, null, null, false, listOf(rid))
        viewModelScope.launch {
            val messages = loadRemote(filter)
            callback(messages?.firstOrNull { it.rid == rid }?.sortDate)
        }
    }

    /**
     * The pinned message of the chat, unless the user closed it.
     */
    fun getPinnedMessage(): LiveData<ChatItemModel.MessageModel?> {
        val result = MutableLiveData<ChatItemModel.MessageModel?>()
        val messenger = ActorSDKMessenger.messenger()
        val listener = ValueChangedListener<Long> { rid, _ ->
            viewModelScope.launch {
                val closed = messenger.preferences.getLong(messenger.getClosedPinnedKey(peer), 0)
                result.value = if (rid == null || rid == closed) null else getMessageByRid(rid)
            }
        }
        messenger.getConversationVM(peer).pinnedMessageRid.subscribe(listener)
        pinnedListeners.add(listener)
        return result
    }

    private val pinnedListeners = ArrayList<ValueChangedListener<Long>>()

    override fun onCleared() {
        pinnedListeners.forEach { ActorSDKMessenger.messenger().getConversationVM(peer).pinnedMessageRid.unsubscribe(it) }
    }

    open suspend fun searchInPeer(query: String): Flow<PagingData<ChatSearchResultItem>> =
        Pager(PagingConfig(pageSize = SEARCH_PAGE_SIZE, enablePlaceholders = false)) {
            getChatSearchPagingSource(query)
        }.flow.cachedIn(viewModelScope)

    /**
     * Loads a page of the server's history into the database; the loaded messages, or null when
     * the load failed.
     */
    private suspend fun loadRemote(filter: LoadFilterModel): List<Message>? = suspendCoroutine { continuation ->
        ActorSDKMessenger.messenger().loadHistory(peer, filter, null, true, false, object : MessagesModule.LoadCallBack {
            override fun onProgress(peer: Peer, loadHistory: MessageLoadHistory) {}

            override fun onComplete(peer: Peer, loadHistory: MessageLoadHistory, hotLoadedMessages: List<Message>?, loadFull: Boolean) {
                continuation.resume(hotLoadedMessages ?: emptyList())
            }

            override fun onCanceled(peer: Peer, loadHistory: MessageLoadHistory) {
                continuation.resume(null)
            }

            override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
                continuation.resume(null)
            }
        })
    }

    /**
     * Messages older than sortDate, newest first; the server fills in what the database lacks.
     */
    private suspend fun older(sortDate: Long, limit: Int, remote: Boolean = true): List<ChatItemModel.MessageModel> {
        val anchor = getBySortDate(sortDate).firstOrNull()
        val rows = if (anchor != null) {
            loadBackwardFromDB(anchor.rid, limit + 1).filter { it.sortDate < sortDate }
        } else {
            // No message at sortDate: the newest message before it is the anchor.
            val last = lastMessageFlow.first()
            if (last == null || last.sortDate < sortDate) {
                if (last != null) loadBackwardFromDB(last.rid, limit) else emptyList()
            } else {
                val next = loadForwardFromDB(sortDate, 1).firstOrNull()
                if (next != null) loadBackwardFromDB(next.rid, limit + 1).filter { it.sortDate < sortDate } else emptyList()
            }
        }
        if (!remote) return rows
        val gap = getClosestGapBefore(sortDate)
        val crossesGap = gap != null && rows.any { it.sortDate < gap.sortKey }
        if (rows.size < limit || crossesGap) {
            val key = if (crossesGap) gap!!.sortKey else rows.lastOrNull()?.sortDate ?: sortDate
            if (!loadRemote(getRemoteLoadFilterModelBackward(key)).isNullOrEmpty()) {
                return older(sortDate, limit, false)
            }
        }
        return rows
    }

    /**
     * Messages newer than sortDate, newest first; a gap after it is loaded from the server.
     */
    private suspend fun newer(sortDate: Long, limit: Int, remote: Boolean = true): List<ChatItemModel.MessageModel> {
        val rows = loadForwardFromDB(sortDate, limit)
        if (remote && rows.size < limit) {
            val gap = getClosestGapAfter(sortDate)
            if (gap != null && !loadRemote(getRemoteLoadFilterModelForward(gap.sortKey)).isNullOrEmpty()) {
                return newer(sortDate, limit, false)
            }
        }
        return rows.reversed()
    }

    inner class MessagesPagingSource(private var onLoaded: (() -> Unit)?) : PagingSource<Long, ChatItemModel.MessageModel>() {

        override fun getRefreshKey(state: PagingState<Long, ChatItemModel.MessageModel>): Long? =
            state.anchorPosition?.let { state.closestItemToPosition(it)?.sortDate }

        override suspend fun load(params: LoadParams<Long>): LoadResult<Long, ChatItemModel.MessageModel> {
            val key = params.key
            val items = when (params) {
                // older messages go at the end of the list, newer ones at its start
                is LoadParams.Append -> older(key!!, params.loadSize)
                is LoadParams.Prepend -> newer(key!!, params.loadSize)
                is LoadParams.Refresh -> if (key == null) {
                    older(Long.MAX_VALUE, params.loadSize)
                } else {
                    newer(key - 1, params.loadSize / 2) + older(key, params.loadSize / 2)
                }
            }
            val page = LoadResult.Page(
                items,
                if (key == null && params is LoadParams.Refresh) null else items.firstOrNull()?.sortDate,
                items.lastOrNull()?.sortDate
            )
            onLoaded?.let {
                onLoaded = null
                launchMain(it)
            }
            return page
        }
    }

    private fun launchMain(block: () -> Unit) {
        viewModelScope.launch(Dispatchers.Main) { block() }
    }

    companion object {
        private const val PAGE_SIZE = 50
        private const val SEARCH_PAGE_SIZE = 100
    }
}
