/*
 * Builds a paged stream of a peer's messages for shared-media screens. Subclasses supply a local
 * PagingSource and an optional server filter, and load() wires them into a Pager whose
 * RemoteMediator fetches history from the messenger when the local pages run out. Each loaded
 * MessageModel is passed through a ChatListProcessor before it reaches the UI. The opt-in is
 * needed because RemoteMediator is marked experimental by the Paging library. The local filter is
 * a val, so it is fixed when the view model is created.
 */
@file:OptIn(ExperimentalPagingApi::class)

package im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.paging.map

import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel
import im.actor.core.modules.chats.storage.ChatStorage
import im.actor.core.modules.messaging.MessagesModule
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.runtime.android.AndroidContext
import im.actor.sdk.controllers.conversation.messages.content.preprocessor.ChatListProcessor
import im.actor.sdk.util.ActorSDKMessenger

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

abstract class BaseDocumentViewModel<F>(
    protected val peer: Peer,
    protected val localLoadFilterModel: F
) : ViewModel() {

    companion object {
        private const val TAG = "MEDIA_VIEW_MODEL_TAG"

        private const val PAGE_SIZE = 20
        private const val PREFETCH_DISTANCE = 20
        private const val INITIAL_LOAD_SIZE = 40
        private const val MAX_CACHED_PAGE = 5
    }

    /**
     * Subclasses use this DAO in getPagingSource to build the local query.
     */
    protected val messagesDao = ChatStorage.getDatabase().messageDao()
    /**
     * Runs on each MessageModel after it leaves the database and before it reaches the adapter.
     */
    internal val chatListProcessor = ChatListProcessor(
        peer,
        AndroidContext.getContext()
    )

    /**
     * Each call creates a new Pager with its own mediator, so two calls give two independent
     * streams, each querying the database and the server.
     */
    fun load(): Flow<PagingData<MessageModel>> {
        val pagingConfig = getPagingConfig()

        return Pager(
            config = pagingConfig,
            initialKey = null,
            remoteMediator = DocumentMediator(),
            pagingSourceFactory = ::getPagingSource
        ).flow.map { pagingData ->
            pagingData.map { messageModel ->
                chatListProcessor.process(messageModel)
            }
        }
    }

    /**
     * maxSize works out to 20 * 5 = 100 items. Paging requires maxSize to be at least pageSize + 2
     * * prefetchDistance, which is 60 here, so any change to these constants must keep that rule.
     */
    open fun getPagingConfig(): PagingConfig {
        return PagingConfig(
            pageSize = PAGE_SIZE,
            prefetchDistance = PREFETCH_DISTANCE,
            enablePlaceholders = false,
            initialLoadSize = INITIAL_LOAD_SIZE,
            maxSize = PREFETCH_DISTANCE * MAX_CACHED_PAGE,
        )
    }

    abstract fun getPagingSource(): PagingSource<Int, MessageModel>

    /**
     * Returning null turns the mediator into a no-op that reports end of pagination for every load
     * type.
     */
    abstract fun getRemoteLoadFilterModel(): LoadFilterModel?

    // Fetches history from the server when a remote filter is available
    private inner class DocumentMediator : RemoteMediator<Int, MessageModel>() {
        // With SKIP_INITIAL_REFRESH, the Pager shows local rows first and does not call load with
        // REFRESH on start; REFRESH runs only when paging is refreshed later.
        override suspend fun initialize(): InitializeAction {
            return InitializeAction.SKIP_INITIAL_REFRESH
        }

        override suspend fun load(
            loadType: LoadType,
            state: PagingState<Int, MessageModel>
        ): MediatorResult {
            // REFRESH and APPEND make the same loadHistory request with the same filter and ignore
            // the PagingState, so they differ only in when Paging asks for them.
            return when (loadType) {
                LoadType.REFRESH -> {
                    val remoteLoadFilterModel = getRemoteLoadFilterModel()
                        ?: return MediatorResult.Success(endOfPaginationReached = true)

                    // Suspends until one of the terminal callbacks resumes it. onProgress does not
                    // resume, so the coroutine waits through progress updates until completion,
                    // cancellation or failure.
                    suspendCoroutine { continuation ->
                        ActorSDKMessenger.messenger().loadHistory(
                            peer,
                            remoteLoadFilterModel,
                            null,
                            true,
                            false,
                            object : MessagesModule.LoadCallBack {
                                override fun onProgress(
                                    peer: Peer,
                                    loadHistory: MessageLoadHistory
                                ) {
                                }

                                override fun onComplete(
                                    peer: Peer,
                                    loadHistory: MessageLoadHistory,
                                    hotLoadedMessages: List<Message>?,
                                    loadFull: Boolean
                                ) {
                                    continuation.resume(
                                        MediatorResult.Success(
                                            loadHistory.isLoadCompleted
                                        )
                                    )
                                }

                                override fun onCanceled(
                                    peer: Peer,
                                    loadHistory: MessageLoadHistory
                                ) {
                                    // Errors are reported as MediatorResult.Error, which Paging
                                    // exposes as an error LoadState; the exception message tells
                                    // cancellation apart from failure.
                                    continuation.resume(
                                        MediatorResult.Error(RuntimeException("Load Cancelled"))
                                    )
                                }

                                override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
                                    continuation.resume(
                                        MediatorResult.Error(RuntimeException("Load Failed"))
                                    )
                                }
                            })
                    }
                }

                LoadType.PREPEND -> {
                    // Loading before the first item is never requested from the server; prepend
                    // always reports the end.
                    MediatorResult.Success(endOfPaginationReached = true)
                }

                LoadType.APPEND -> {
                    // This is the same early exit as in REFRESH: without a remote filter,
                    // appending stops at the last local row.
                    val remoteLoadFilterModel = getRemoteLoadFilterModel()
                        ?: return MediatorResult.Success(endOfPaginationReached = true)

                    suspendCoroutine { continuation ->
                        ActorSDKMessenger.messenger().loadHistory(
                            peer,
                            remoteLoadFilterModel,
                            null,
                            true,
                            false,
                            object : MessagesModule.LoadCallBack {
                                override fun onProgress(
                                    peer: Peer, loadHistory: MessageLoadHistory
                                ) {
                                }

                                override fun onComplete(
                                    peer: Peer,
                                    loadHistory: MessageLoadHistory,
                                    hotLoadedMessages: List<Message>?,
                                    loadFull: Boolean
                                ) {
                                    // isLoadCompleted maps to end of pagination here in the same
                                    // way as in REFRESH.
                                    continuation.resume(
                                        MediatorResult.Success(
                                            loadHistory.isLoadCompleted
                                        )
                                    )
                                }

                                override fun onCanceled(
                                    peer: Peer,
                                    loadHistory: MessageLoadHistory
                                ) {
                                    continuation.resume(
                                        MediatorResult.Error(RuntimeException("Load Cancelled"))
                                    )
                                }

                                override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
                                    continuation.resume(
                                        MediatorResult.Error(RuntimeException("Load Failed"))
                                    )
                                }
                            })
                    }
                }
            }
        }
    }
}
