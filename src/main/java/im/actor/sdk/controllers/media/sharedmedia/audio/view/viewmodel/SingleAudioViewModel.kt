/*
 * Pages one peer's audio messages from the local database, narrowed by a message id, through the
 * base view model's pager, without fetching server history.
 */
package im.actor.sdk.controllers.media.sharedmedia.audio.view.viewmodel

import androidx.paging.PagingSource

import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.BaseDocumentViewModel

class SingleAudioViewModel(
    peer: Peer,
    initialLocalLoadFilterModel: SingleAudioViewModel.Companion.SingleAudioLocalLoadFilterModel
) : BaseDocumentViewModel<SingleAudioViewModel.Companion.SingleAudioLocalLoadFilterModel>(peer, initialLocalLoadFilterModel) {

    override fun getPagingSource(): PagingSource<Int, MessageModel> {
        return messagesDao.getPaged(peer.uniqueId, localLoadFilterModel.messageId)
    }

    override fun getRemoteLoadFilterModel(): LoadFilterModel? {
        // Returning null makes every mediator REFRESH and APPEND report end of pagination, so
        // paging relies only on local rows.
        return null
    }

    companion object {
        /**
         * Carries the message id that getPagingSource passes to the database query.
         */
        data class SingleAudioLocalLoadFilterModel(
            val messageId: Long
        )
    }
}
