/*
 * Holds a string key constant and the numeric fragment ids that MeetingIntents sends under
 * FRAGMENT_ID to pick which meeting screen opens.
 */
package im.actor.core.modules.meeting.util

import im.actor.core.modules.common.util.EntityConstants

class MeetingConstants : EntityConstants() {

    companion object {
        const val AUTO_OPEN_MEETING_ID = "AUTO_OPEN_MEETING_ID"

        const val FRAG_MEETING = 101
        const val FRAG_MEETING_CHAT = 102
        const val FRAG_MEETING_EDIT = 103
        const val FRAG_MEETING_EXPORT_PDF = 104

        /**
         * 202 to 204 cover attendees and the tag settings screens.
         */
        const val FRAG_MEETING_ATTENDEES = 202
        const val FRAG_MEETING_SETTINGS_TAGS = 203
        const val FRAG_MEETING_SETTINGS_TAGS_ADD = 204
    }
}
