/*
 * Shows a peer's document messages from the local message store one page at a time, and builds the
 * matching filter for loading history from the server. Both the paging source and the remote
 * filter come from the same local filter model. That model holds an optional parent id and the
 * content types to show.
 */
package im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel

import androidx.paging.PagingSource
import im.actor.core.api.ApiListLoadMode
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import java.util.Locale

class DefaultDocumentViewModel(
    peer: Peer,
    localLoadFilterModel: DefaultDocumentLocalFilterModel,
) : BaseDocumentViewModel<DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel>(
    peer = peer,
    localLoadFilterModel = localLoadFilterModel,
) {
    companion object {
        data class DefaultDocumentLocalFilterModel(
            val parentId: Long?,
            val documentTypes: List<ContentType>,
        )
    }

    override fun getPagingSource(): PagingSource<Int, ChatItemModel.MessageModel> {
        // With a parent id set, the parent-scoped query runs first. If the DAO returns null for
        // it, the code falls through to the peer-wide query for the same content types instead of
        // failing.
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

    override fun getRemoteLoadFilterModel(): LoadFilterModel {
        // The parent id, when present, becomes a one-element list; otherwise it is null. Content
        // types are sent as lowercase names using Locale.ROOT, so DOCUMENT becomes "document"
        // whatever the device locale.
        return LoadFilterModel(
            ApiListLoadMode.BACKWARD,
            null,
            false,
            localLoadFilterModel.parentId?.let { listOf(it) },
            localLoadFilterModel.documentTypes.map { it.name.lowercase(Locale.ROOT) },
            null,
            false,
            null,
        )
    }
}
