package im.actor.sdk.util

import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.util.persian.calendar.core.models.PersianDate
import im.actor.sdk.util.persian.calendar.helpers.DateConverter
import im.actor.sdk.util.persian.datepicker.internal.PersianCalendar
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Days, weeks, months and years around an instant, in the device's time zone. With the Persian
 * calendar, weeks start on Saturday and months and years are Persian ones.
 */
object DateUtils {

    /**
     * From the first to the last millisecond of a period.
     */
    class DateRange(var startDate: Long, var endDate: Long)

    private val isPersian: Boolean
        get() = ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN

    /**
     * The start of the Gregorian day that holds the instant.
     */
    fun getStartDateIgnoreCalendarType(date: Long): Long = CivilDate().setTimeInMillis(date).timeInMillis

    fun getDay(date: Long): DateRange {
        val start = getStartDateIgnoreCalendarType(date)
        return DateRange(start, addDays(start, 1) - 1)
    }

    fun getWeek(date: Long): DateRange {
        val calendar = Calendar.getInstance().apply { timeInMillis = getStartDateIgnoreCalendarType(date) }
        val firstDay = if (isPersian) Calendar.SATURDAY else calendar.firstDayOfWeek
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar[Calendar.DAY_OF_WEEK] - firstDay + 7) % 7))
        return DateRange(calendar.timeInMillis, addDays(calendar.timeInMillis, 7) - 1)
    }

    fun getMonth(date: Long): DateRange {
        if (isPersian) {
            val day = DateConverter.civilToPersian(CivilDate().setTimeInMillis(date))
            val next = if (day.month == 12) PersianDate(day.year + 1, 1, 1) else PersianDate(day.year, day.month + 1, 1)
            return DateRange(persianStart(PersianDate(day.year, day.month, 1)), persianStart(next) - 1)
        }
        val calendar = Calendar.getInstance().apply { timeInMillis = getStartDateIgnoreCalendarType(date) }
        calendar[Calendar.DAY_OF_MONTH] = 1
        val start = calendar.timeInMillis
        calendar.add(Calendar.MONTH, 1)
        return DateRange(start, calendar.timeInMillis - 1)
    }

    fun getYear(date: Long): DateRange {
        if (isPersian) {
            val year = DateConverter.civilToPersian(CivilDate().setTimeInMillis(date)).year
            return DateRange(persianStart(PersianDate(year, 1, 1)), persianStart(PersianDate(year + 1, 1, 1)) - 1)
        }
        val calendar = Calendar.getInstance().apply { timeInMillis = getStartDateIgnoreCalendarType(date) }
        calendar[Calendar.DAY_OF_YEAR] = 1
        val start = calendar.timeInMillis
        calendar.add(Calendar.YEAR, 1)
        return DateRange(start, calendar.timeInMillis - 1)
    }

    /**
     * The period after the one that holds the instant; field is Calendar.DAY_OF_MONTH,
     * WEEK_OF_YEAR, MONTH or YEAR.
     */
    fun getNext(field: Int, date: Long): DateRange = getPeriod(field, getPeriod(field, date).endDate + 1)

    fun getPrev(field: Int, date: Long): DateRange = getPeriod(field, getPeriod(field, date).startDate - 1)

    private fun getPeriod(field: Int, date: Long) = when (field) {
        Calendar.WEEK_OF_YEAR -> getWeek(date)
        Calendar.MONTH -> getMonth(date)
        Calendar.YEAR -> getYear(date)
        else -> getDay(date)
    }

    /**
     * -1, 0 or 1 as the day of first is before, the same as or after the day of second.
     */
    fun compareYearMonthDay(first: Long, second: Long = System.currentTimeMillis()): Int =
        getStartDateIgnoreCalendarType(first).compareTo(getStartDateIgnoreCalendarType(second))

    /**
     * The day, month and year of the instant, for example "10 مهر 1403" or "October 1, 2024".
     */
    fun formatDate(date: Long): String {
        if (isPersian) {
            val day = DateConverter.civilToPersian(CivilDate().setTimeInMillis(date))
            return "${day.dayOfMonth} ${PersianCalendar.MONTH_NAMES[day.month - 1]} ${day.year}"
        }
        return DateFormat.getDateInstance(DateFormat.LONG).format(Date(date))
    }

    /**
     * Formats the day of the week.
     */
    fun getDisplayFormatter(): DateFormat = SimpleDateFormat("EEEE", Locale.getDefault())

    /**
     * "Yesterday" or "3 days ago" for a day of the last week, else the day as the formatter shows it.
     */
    fun getRelativeDate(formatter: DateFormat, date: Long): String {
        val now = System.currentTimeMillis()
        return if (compareYearMonthDay(date, now) < 0 && date > addDays(getStartDateIgnoreCalendarType(now), -6)) {
            android.text.format.DateUtils.getRelativeTimeSpanString(
                date, now, android.text.format.DateUtils.DAY_IN_MILLIS
            ).toString()
        } else {
            formatter.format(Date(date))
        }
    }

    private fun persianStart(date: PersianDate) = DateConverter.persianToCivil(date).timeInMillis

    private fun addDays(date: Long, days: Int) =
        Calendar.getInstance().apply { timeInMillis = date; add(Calendar.DAY_OF_MONTH, days) }.timeInMillis
}
