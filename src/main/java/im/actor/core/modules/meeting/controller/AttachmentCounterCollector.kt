/*
 * Forwards each collected attachment count to the fragment's updateAttachmentCounter.
 */
package im.actor.core.modules.meeting.controller

class AttachmentCounterCollector(
    private val fragment: MeetingReadOnlyFragment
) {
    suspend fun collect(it: Int) {
        fragment.updateAttachmentCounter(it)
    }
}
