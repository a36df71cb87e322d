/*
 * Builds Intents that open RouterActivity on a given meeting screen. Each builder starts from
 * route, which sets FRAGMENT_ID to a MeetingConstants value, then adds that screen's own extras.
 * The scroll variants wrap the chat and detail builders and add message_id_to_scroll on top of
 * their extras.
 */
package im.actor.core.modules.meeting.util

import android.app.Activity
import android.content.Intent

import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.meeting.controller.RouterActivity

class MeetingIntents : EntityIntents() {
    companion object {
        /**
         * Every public builder goes through here, so FRAGMENT_ID is always present.
         */
        private fun route(activity: Activity, fragmentId: Int): Intent {
            return EntityIntents.createIntent(
                activity, RouterActivity::class.java
            ).apply {
                putExtra("FRAGMENT_ID", fragmentId)
            }
        }

        /**
         * Shares FRAG_MEETING_EDIT with openMeetingDetailEdit; only the absence of PARAM_1
         * separates a new meeting from editing one.
         */
        fun newMeeting(activity: Activity): Intent {
            return route(activity, MeetingConstants.FRAG_MEETING_EDIT)
        }

        fun openMeetingDetailEdit(activity: Activity, meetingId: Long): Intent {
            return route(activity, MeetingConstants.FRAG_MEETING_EDIT)
                .apply {
                    putExtra("PARAM_1", meetingId)
                }
        }

        fun openMeetingDetail(activity: Activity, meetingId: Long): Intent {
            return route(activity, MeetingConstants.FRAG_MEETING)
                .apply {
                    putExtra("PARAM_1", meetingId)
                }
        }

        /**
         * The chat screen reads the meeting id from "parent_id", not from PARAM_1 as the other
         * meeting screens do.
         */
        fun openMeetingChat(activity: Activity, meetingId: Long): Intent {
            return route(activity, MeetingConstants.FRAG_MEETING_CHAT)
                .apply {
                    putExtra("parent_id", meetingId)
                }
        }

        fun openMeetingChatAndScroll(activity: Activity, meetingId: Long, messageId: Long): Intent {
            return openMeetingChat(activity, meetingId)
                .apply {
                    putExtra("message_id_to_scroll", messageId)
                }
        }

        fun openMeetingDetailAndScroll(activity: Activity, meetingId: Long, messageId: Long): Intent {
            return openMeetingDetail(activity, meetingId)
                .apply {
                    putExtra("message_id_to_scroll", messageId)
                }
        }


        fun openSettingsTags(activity: Activity): Intent {
            return route(activity, MeetingConstants.FRAG_MEETING_SETTINGS_TAGS)
        }

        /**
         * PARAM_1 is always set. With the default, tagId is 0.
         */
        fun openSettingsAddTag(activity: Activity, tagId: Long = 0): Intent {
            return route(activity, MeetingConstants.FRAG_MEETING_SETTINGS_TAGS_ADD)
                .apply {
                    putExtra("PARAM_1", tagId)
                }
        }

        /**
         * The PDF export screen gets the meeting id under PARAM_1, just as the detail screens do.
         */
        fun openExportPdf(activity: Activity, meetingId: Long): Intent {
            return route(activity, MeetingConstants.FRAG_MEETING_EXPORT_PDF)
                .apply {
                    putExtra("PARAM_1", meetingId)
                }
        }
    }
}
