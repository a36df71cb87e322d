package im.actor.core.modules.meeting.controller

import androidx.paging.PagingData
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter

class AttachmentPagingCollector(
    private val attachAdapter: AttachmentAdapter,
    private val fragment: MeetingReadOnlyFragment
) {

    suspend fun collect(value: PagingData<ChatItemModel.MessageModel>) {
        // Paging runs this data in the fragment's lifecycle scope, so loading stops once that
        // lifecycle is destroyed.
        attachAdapter.submitData(fragment.lifecycle, value)
    }
}
