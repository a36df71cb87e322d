package im.actor.sdk.util.persian.calendar.core.models

import java.util.Calendar

/**
 * A day of the Gregorian calendar. A new CivilDate() is today in the device's time zone.
 */
class CivilDate(year: Int, month: Int, dayOfMonth: Int) : AbstractDate(year, month, dayOfMonth) {

    constructor() : this(0, 0, 0) {
        timeInMillis = System.currentTimeMillis()
    }

    /**
     * The start of the day in the device's time zone; setting it moves the date to the day that
     * holds the given instant.
     */
    var timeInMillis: Long
        get() = Calendar.getInstance().apply {
            clear()
            set(year, month - 1, dayOfMonth)
        }.timeInMillis
        @JvmName("changeTimeInMillis")
        set(value) {
            val calendar = Calendar.getInstance().apply { timeInMillis = value }
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH] + 1
            dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
        }

    fun setTimeInMillis(millis: Long): CivilDate {
        timeInMillis = millis
        return this
    }
}
