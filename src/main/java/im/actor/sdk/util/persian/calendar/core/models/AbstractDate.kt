package im.actor.sdk.util.persian.calendar.core.models

/**
 * A day in one of the calendars; month and dayOfMonth start at 1.
 */
abstract class AbstractDate(var year: Int, var month: Int, var dayOfMonth: Int) {

    override fun equals(other: Any?) = other != null && other.javaClass == javaClass &&
            (other as AbstractDate).year == year && other.month == month && other.dayOfMonth == dayOfMonth

    override fun hashCode() = (year * 13 + month) * 32 + dayOfMonth

    override fun toString() = "$year/$month/$dayOfMonth"
}
