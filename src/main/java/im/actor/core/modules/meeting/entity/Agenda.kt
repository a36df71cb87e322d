/*
 * Builds an Agenda entity from a stored AgendaModel by copying each field across and turning the
 * member ids into an IntArray; unlike Meeting.create, empty strings and lists are kept as they
 * are, not turned into null.
 */
package im.actor.core.modules.meeting.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.meeting.storage.AgendaModel

class Agenda(
        val meeting_id: Long,
        val title: String,
        val description: String?,
        val duration: Int?,
        var sort_key: Long,
        var member_user_ids: IntArray?,
        val guest_user_ids: List<Long>?
) : EntityModel {

    companion object {
        const val DATA_TYPE = "admin_agenda"
        fun create(agendaModel: AgendaModel): Agenda {
            return Agenda(
                    agendaModel.meetingId,
                    agendaModel.title,
                    agendaModel.description,
                    agendaModel.duration,
                    agendaModel.sortKey,
                    agendaModel.memberUserIds.toIntArray(),
                    agendaModel.guestUserIds)
        }
    }

}
