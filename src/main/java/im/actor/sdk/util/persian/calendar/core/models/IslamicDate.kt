package im.actor.sdk.util.persian.calendar.core.models

/**
 * A day of the arithmetic Islamic (lunar hijri) calendar.
 */
class IslamicDate(year: Int, month: Int, dayOfMonth: Int) : AbstractDate(year, month, dayOfMonth)
