/*
 * Forwards each attachment count to the edit fragment's counter.
 */
package im.actor.core.modules.meeting.controller

class AttachmentCountObserver(
    private val fragment : MeetingEditFragment
) {
    suspend fun update(count: Int) {
        fragment.updateAttachmentCounter(count)
    }
}
