/*
 * Collects the view model's paging flow and submits each PagingData to the attachment adapter,
 * bound to the edit fragment's lifecycle. load suspends while the flow emits.
 */
package im.actor.core.modules.meeting.controller

import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter

import kotlinx.coroutines.flow.collectLatest

class AttachmentLoader(
    private val attachmentViewModel: NonLazyDefaultDocumentViewModel,
    private val attachAdapter : AttachmentAdapter,
    private val fragment : MeetingEditFragment
) {
    suspend fun load() {
        val pagingCollector = AttachmentPagingCollector(attachAdapter, fragment)
        attachmentViewModel.load()
            .collectLatest(pagingCollector::submit)
    }
}
