package im.actor.core.modules.meeting.controller

import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel

import kotlinx.coroutines.flow.collectLatest

class AttachmentCountLoader(
    private val attachmentViewModel: NonLazyDefaultDocumentViewModel,
    private val fragment: MeetingEditFragment
) {
    suspend fun load() {
        val counter = AttachmentCountObserver(fragment)
        // Only the newest count matters. A newer count cancels any pending update.
        attachmentViewModel.count
            .collectLatest(counter::update)
    }

}
