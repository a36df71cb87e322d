/*
 * Models one row of the calendar list, either a day header or an event. The private constructor
 * allows only the two factories. A header sets the holiday and weekend flags and leaves the peer,
 * random id and event type null. An event does the reverse and uses the event's start date.
 */
package im.actor.core.modules.workspace.entity

import im.actor.core.modules.workspace.storage.EventModel
import im.actor.core.modules.workspace.storage.EventType

class CalendarItem private constructor(
    val type: CalendarItemType,
    val title: String,
    var desc: String?,
    val date: Long,
    var isOccasionHoliday: Boolean?,
    var isWeekend: Boolean?,
    val peerUniqueId: Long?,
    val randomId: Long?,
    val eventType: EventType?
) {

    companion object {
        fun header(
            title: String,
            desc: String?,
            date: Long,
            isOccasionHoliday: Boolean?,
            isWeekend: Boolean?
        ): CalendarItem {
            return CalendarItem(
                type = CalendarItemType.HEADER,
                title,
                desc,
                date,
                isOccasionHoliday,
                isWeekend,
                null,
                null,
                null
            )

        }

        /**
         * The row's date is the event's start, so the event's end date is not kept.
         */
        fun event(model: EventModel): CalendarItem {
            return CalendarItem(
                type = CalendarItemType.ITEM,
                model.title,
                model.description,
                model.startDate,
                null,
                null,
                model.peerUniqueId,
                model.randomId,
                model.type
            )
        }
    }
}
