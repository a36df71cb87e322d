package im.actor.core.modules.meeting.controller

import androidx.fragment.app.Fragment
import androidx.paging.PagingData
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter

/**
 * Hands the attachment pages of a meeting to the adapter of its editor or of its read-only screen.
 */
class AttachmentPagingCollector(
    private val attachAdapter : AttachmentAdapter,
    private val fragment : Fragment
) {
    /**
     * Hands each page set to the adapter together with the fragment's lifecycle.
     */
    suspend fun submit(data: PagingData<ChatItemModel.MessageModel>) {
        attachAdapter.submitData(fragment.lifecycle, data)
    }

    suspend fun collect(value: PagingData<ChatItemModel.MessageModel>) {
        // Paging runs this data in the fragment's lifecycle scope, so loading stops once that
        // lifecycle is destroyed.
        attachAdapter.submitData(fragment.lifecycle, value)
    }
}
