/*
 * Defines the Meeting entity, built from a MeetingModel with empty text and lists flattened to
 * null, and a four-state Status enum that maps the stored integer to titles, icons and colors.
 * Address, coordinates and link are pulled out of the model's nested location into separate
 * fields. Raw status goes through parse before any of the lookup methods.
 */
package im.actor.core.modules.meeting.entity

import android.content.Context
import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.sdk.R

class Meeting(
        val title: String,
        val date: Long?,
        val status: Int?,
        val duration: Int?,
        val location: String?,
        val location_coordinates: Location?,
        val link: String?,
        val note: String?,
        val sort_key: Long,
        val tags: List<Long>?,
        val member_user_ids: List<Int>?,
        val guest_user_ids: List<Long>?
) : EntityModel {

    companion object {
        const val DATA_TYPE = "admin_meeting"
        /**
         * A null model location leaves address, coordinates and link all null, and the coordinates
         * are copied without any emptiness check.
         */
        fun create(meetingModel: MeetingModel): Meeting {
            // Empty strings and lists become null, so absent and empty look the same. The model's
            // description goes into note.
            return Meeting(
                    meetingModel.title,
                    meetingModel.date,
                    meetingModel.status,
                    meetingModel.duration,
                    meetingModel.location?.address?.takeIf { it.isNotEmpty() },
                    meetingModel.location?.location,
                    meetingModel.location?.link?.takeIf { it.isNotEmpty() },
                    meetingModel.description?.takeIf { it.isNotEmpty() },
                    meetingModel.sortKey,
                    meetingModel.tagIds.takeIf { it.isNotEmpty() },
                    meetingModel.memberUserIds.takeIf { it.isNotEmpty() },
                    meetingModel.guestUserIds.takeIf { it.isNotEmpty() })
        }
    }

    enum class Status(val value: Int) {
        NOT_STARTED(0), HOLDING(1), CANCELED(2), HELD(3);

        companion object {
            /**
             * Maps a stored integer to its state: 3 gives HELD, while null or an unknown value
             * such as 7 falls back to NOT_STARTED, so a bad status shows as not started.
             */
            fun parse(value: Int?): Status {
                return when (value) {
                    NOT_STARTED.value -> NOT_STARTED
                    HOLDING.value -> HOLDING
                    CANCELED.value -> CANCELED
                    HELD.value -> HELD
                    else -> NOT_STARTED
                }
            }

            /**
             * Reads the title at a fixed index per state, so meeting_status_options needs at least
             * four entries in this order or the lookup throws.
             */
            fun getTitle(context: Context, status: Status): String {
                val array = context.resources.getStringArray(R.array.meeting_status_options)
                return when (status) {
                    NOT_STARTED -> array[0]
                    HOLDING -> array[1]
                    CANCELED -> array[2]
                    HELD -> array[3]
                }
            }

            fun getIconId(status: Status): Int {
                return when (status) {
                    NOT_STARTED -> R.drawable.ic_status_not_started
                    // HOLDING uses the doing icon and HELD uses the done icon, matching the doing
                    // and done colors below.
                    HOLDING -> R.drawable.ic_status_doing
                    CANCELED -> R.drawable.ic_status_canceled
                    HELD -> R.drawable.ic_status_done
                }
            }

            /**
             * Returns color resource ids that the caller must resolve; the palette is shared with
             * Decision.Status.
             */
            fun getStatusTextColor(status: Status): Int {
                return when (status) {
                    NOT_STARTED -> R.color.project_status_text_color_not_started
                    HOLDING -> R.color.project_status_text_color_doing
                    CANCELED -> R.color.project_status_text_color_canceled
                    HELD -> R.color.project_status_text_color_done
                }
            }

            fun getStatusBackgroundColor(status: Status): Int {
                return when (status) {
                    NOT_STARTED -> R.color.project_status_background_color_not_started
                    HOLDING -> R.color.project_status_background_color_doing
                    CANCELED -> R.color.project_status_background_color_canceled
                    HELD -> R.color.project_status_background_color_done
                }
            }
        }
    }

}
