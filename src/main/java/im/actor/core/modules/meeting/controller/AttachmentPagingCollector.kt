package im.actor.core.modules.meeting.controller

import androidx.paging.PagingData
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter

class AttachmentPagingCollector(
    private val attachAdapter : AttachmentAdapter,
    private val fragment : MeetingEditFragment
) {
    /**
     * Hands each page set to the adapter together with the fragment's lifecycle.
     */
    suspend fun submit(data: PagingData<ChatItemModel.MessageModel>) {
        attachAdapter.submitData(fragment.lifecycle, data)
    }
}
