/*
 * Defines the Decision entity, built field by field from a DecisionModel, and a Status enum that
 * turns the stored integer status into one of three states and maps each state to its title, icon
 * and color resources. Callers parse the raw status first and pass the result to the lookup
 * methods.
 */
package im.actor.core.modules.meeting.entity

import android.content.Context
import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.sdk.R

class Decision(
        val agenda_id: Long,
        val title: String,
        val description: String?,
        var status: Int?,
        var date: Long?,
        var member_user_ids: List<Int>?,
        val guest_user_ids: List<Long>?,
        var sort_key: Long
) : EntityModel {

    companion object {
        const val DATA_TYPE = "admin_approval"

        fun create(decisionModel: DecisionModel): Decision {
            return Decision(
                    decisionModel.agendaId,
                    decisionModel.title,
                    decisionModel.description,
                    decisionModel.status,
                    decisionModel.date,
                    decisionModel.memberUserIds,
                    decisionModel.guestUserIds,
                    decisionModel.sortKey)
        }
    }

    /**
     * Each value is the integer kept in the status field, and parse goes from that integer back to
     * the enum.
     */
    enum class Status(val value: Int) {
        NOT_STARTED(0), CANCELED(1), DONE(2);

        companion object {
            /**
             * Null or any unknown value falls back to NOT_STARTED.
             */
            fun parse(value: Int?): Status {
                return when (value) {
                    NOT_STARTED.value -> NOT_STARTED
                    CANCELED.value -> CANCELED
                    DONE.value -> DONE
                    else -> NOT_STARTED
                }
            }

            /**
             * Picks the title by a fixed position per state, so decision_status_options must hold
             * at least three entries in this order or the lookup throws an index error.
             */
            fun getTitle(context: Context, status: Status): String {
                val array = context.resources.getStringArray(R.array.decision_status_options)
                return when (status) {
                    NOT_STARTED -> array[0]
                    CANCELED -> array[1]
                    DONE -> array[2]
                }
            }

            /**
             * Returns a drawable resource id; NOT_STARTED and CANCELED use the same icons as in
             * Meeting.Status.
             */
            fun getIconId(status: Status): Int {
                return when (status) {
                    NOT_STARTED -> R.drawable.ic_status_not_started
                    CANCELED -> R.drawable.ic_status_canceled
                    DONE -> R.drawable.ic_status_done
                }
            }

            /**
             * Returns a color resource id, not a color value, so the caller resolves it; these
             * colors come from the same project_status palette that Meeting.Status uses.
             */
            fun getStatusTextColor(status: Status): Int {
                return when (status) {
                    NOT_STARTED -> R.color.project_status_text_color_not_started
                    CANCELED -> R.color.project_status_text_color_canceled
                    DONE -> R.color.project_status_text_color_done
                }
            }

            fun getStatusBackgroundColor(status: Status): Int {
                return when (status) {
                    NOT_STARTED -> R.color.project_status_background_color_not_started
                    CANCELED -> R.color.project_status_background_color_canceled
                    DONE -> R.color.project_status_background_color_done
                }
            }
        }
    }

}
