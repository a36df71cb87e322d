/*
 * Lists a peer's document messages from the local store, using the same query choice as the lazy
 * variant. It also exposes a live count of those messages. No remote load filter is supplied, so
 * this view model only describes local queries. Both the paging source and the count read parentId
 * and documentTypes from the same filter model, so they stay in step.
 */
package im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel

import androidx.paging.PagingSource
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

class NonLazyDefaultDocumentViewModel(
    peer: Peer,
    localLoadFilterModel: NonLazyDefaultDocumentLocalFilterModel,
) : BaseDocumentViewModel<NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel>(
    peer = peer,
    localLoadFilterModel = localLoadFilterModel,
) {
    companion object {
        data class NonLazyDefaultDocumentLocalFilterModel(
            val parentId: Long?,
            val documentTypes: List<ContentType>,
        )
    }

    override fun getPagingSource(): PagingSource<Int, ChatItemModel.MessageModel> {
        localLoadFilterModel.parentId?.let { parentId ->
            messagesDao.getAllByContentTypePaged(
                peer.uniqueId,
                parentId,
                localLoadFilterModel.documentTypes,
            )?.let { return it }
        }
        return messagesDao.getAllByContentTypePaged(
            peer.uniqueId,
            localLoadFilterModel.documentTypes,
        )
    }

    /**
     * Mirrors the choice made in getPagingSource: the parent-scoped count first, then the
     * peer-wide count when there is no parent id or the DAO returns null. Only the peer-wide flow
     * passes through distinctUntilChanged, so repeated equal counts are dropped only on that path.
     */
    fun getCount(): Flow<Int> {
        localLoadFilterModel.parentId?.let { parentId ->
            messagesDao.getCountByContentType(
                peer.uniqueId,
                parentId,
                localLoadFilterModel.documentTypes,
            )?.let { return it }
        }
        return messagesDao.getCountByContentType(
            peer.uniqueId,
            localLoadFilterModel.documentTypes,
        ).distinctUntilChanged()
    }

    /**
     * Null means this view model provides no filter for loading from the server.
     */
    override fun getRemoteLoadFilterModel(): LoadFilterModel? = null
}
