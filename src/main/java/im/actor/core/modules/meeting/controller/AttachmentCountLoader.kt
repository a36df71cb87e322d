/*
 * Collects the view model's count flow and picks the receiver by fragment type: a
 * MeetingReadOnlyFragment gets an AttachmentCounterCollector, and any other fragment goes through
 * AttachmentCountObserver. load suspends for as long as the flow keeps emitting.
 */
package im.actor.core.modules.meeting.controller

import androidx.fragment.app.Fragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import kotlinx.coroutines.flow.collectLatest

/**
 * Hands the attachment count of a meeting to its editor or to its read-only screen.
 */
class AttachmentCountLoader(
    private val attachmentViewModel: NonLazyDefaultDocumentViewModel,
    private val fragment: Fragment
) {

    suspend fun load() {
        if (fragment is MeetingReadOnlyFragment) {
            val attachmentCounterCollector =
                AttachmentCounterCollector(
                    fragment
                )
            // collectLatest cancels a still-running handler when a newer count arrives.
            attachmentViewModel.getCount().collectLatest {
                attachmentCounterCollector.collect(it)
            }
            return
        }
        // A fragment of neither type fails this cast with ClassCastException.
        val counter = AttachmentCountObserver(fragment as MeetingEditFragment)
        attachmentViewModel.getCount()
            .collectLatest(counter::update)
    }
}
