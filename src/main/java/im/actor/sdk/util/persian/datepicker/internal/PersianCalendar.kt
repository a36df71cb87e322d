package im.actor.sdk.util.persian.datepicker.internal

import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.util.persian.calendar.helpers.DateConverter
import java.util.Calendar
import java.util.Locale

/**
 * An instant read in the Persian calendar, in the device's time zone.
 */
class PersianCalendar(timeInMillis: Long) {

    private val calendar = Calendar.getInstance().apply { this.timeInMillis = timeInMillis }
    private val date = DateConverter.civilToPersian(CivilDate().setTimeInMillis(timeInMillis))

    val persianYear: Int get() = date.year
    val persianMonth: Int get() = date.month
    val persianDay: Int get() = date.dayOfMonth

    /**
     * Weekday, day, month, year and time, for example "سه‌شنبه 10 مهر 1403 14:05".
     */
    val persianLongDateAndTime: String
        get() = String.format(
            Locale.US, "%s %d %s %d %02d:%02d",
            WEEKDAY_NAMES[calendar[Calendar.DAY_OF_WEEK] % 7], persianDay, MONTH_NAMES[persianMonth - 1],
            persianYear, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE]
        )

    companion object {
        internal val MONTH_NAMES = arrayOf(
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
        )

        /**
         * Indexed by Calendar.DAY_OF_WEEK modulo 7, so Saturday, the first day of the week, is 0.
         */
        private val WEEKDAY_NAMES = arrayOf(
            "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"
        )
    }
}
