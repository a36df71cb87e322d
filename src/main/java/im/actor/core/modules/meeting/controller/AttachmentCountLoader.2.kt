package im.actor.core.modules.meeting.controller

import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import kotlinx.coroutines.flow.collectLatest

class AttachmentCountLoader(
    private val attachmentViewModel: NonLazyDefaultDocumentViewModel,
    private val fragment: MeetingReadOnlyFragment
) {

    suspend fun load() {
        val attachmentCounterCollector =
            AttachmentCounterCollector(
                fragment
            )
        // Suspends while count keeps emitting. A newer count cancels a still-running update for
        // the older one.
        attachmentViewModel.count.collectLatest {
            attachmentCounterCollector.collect(it)
        }
    }
}
