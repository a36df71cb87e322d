/*
 * Holds one event's fields as a mutable data class, so equals, hashCode and copy cover all ten
 * constructor properties. Only title and eventColor have no default and must always be given.
 */
package im.actor.runtime.android.storage.workspaceStorage

data class EventModel(

    var localEventId: Long=0L,
    var eventType: String? = "alarm",
    var eventParentId: Long? = 0L,
    var title: String,
    var desc: String? = "",
    var eventColor: Int,
    var hasAlarm: Boolean? = false,
    var isAllDay: Boolean = false,
    var startDate: Long = 0L,
    var endTime: Long = 0L

)
