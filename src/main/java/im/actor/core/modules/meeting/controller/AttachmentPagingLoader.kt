/*
 * Streams paged attachment data from the document view model into the attachment adapter through a
 * collector tied to the fragment.
 */
package im.actor.core.modules.meeting.controller

import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter
import kotlinx.coroutines.flow.collectLatest

class AttachmentPagingLoader(
    private val attachmentViewModel: NonLazyDefaultDocumentViewModel,
    private val attachAdapter: AttachmentAdapter,
    private val fragment: MeetingReadOnlyFragment
) {

    suspend fun load() {
        val attachmentPagingCollector =
            AttachmentPagingCollector(attachAdapter, fragment)
        // collectLatest cancels a still-running collect when newer data arrives; load suspends
        // while the flow keeps emitting.
        attachmentViewModel.load().collectLatest { attachmentPagingCollector.collect(it) }
    }

}
