package im.actor.core.modules.workspace.calendar.util;

import im.actor.core.modules.workspace.calendar.entity.Calendar;
import im.actor.sdk.util.persian.calendar.core.models.CivilDate;
import im.actor.sdk.util.persian.calendar.core.models.PersianDate;
import im.actor.sdk.util.persian.calendar.helpers.DateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The date arithmetic of the calendar widget, in the Persian or the Gregorian calendar: the days
 * of a month, the week that a day is in, and the range that the widget shows.
 */
public class CalendarUtil {

    /**
     * Whether the day is within the years that the widget shows.
     */
    public boolean isCalendarInRange(Calendar calendar, CalendarViewDelegate delegate) {
        return calendar.getYear() >= delegate.getMinYear() && calendar.getYear() <= delegate.getMaxYear();
    }

    public static Calendar create(int year, int month, int day, boolean persian) {
        Calendar c = new Calendar();
        if (persian) {
            c.setUpPersian(year, month, day);
        } else {
            c.setUpGregorian(year, month, day);
        }
        return c;
    }

    /**
     * The day a number of days after (or before) the given one.
     */
    public static Calendar addDays(Calendar calendar, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(calendar.getTimeInMillis());
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        CivilDate civil = new CivilDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
        if (calendar.isPersian()) {
            PersianDate p = DateConverter.INSTANCE.civilToPersian(civil);
            return create(p.getYear(), p.getMonth(), p.getDayOfMonth(), true);
        }
        return create(civil.getYear(), civil.getMonth(), civil.getDayOfMonth(), false);
    }

    /**
     * The place of the day in a week that starts on Saturday (Persian) or Sunday: 0 to 6.
     */
    public static int weekIndex(Calendar calendar) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(calendar.getTimeInMillis());
        int dayOfWeek = c.get(java.util.Calendar.DAY_OF_WEEK);
        return calendar.isPersian() ? dayOfWeek % 7 : dayOfWeek - 1;
    }

    /**
     * The seven days of the week that holds the day.
     */
    public static List<Calendar> week(Calendar calendar) {
        List<Calendar> days = new ArrayList<>();
        Calendar first = addDays(calendar, -weekIndex(calendar));
        for (int i = 0; i < 7; i++) {
            days.add(addDays(first, i));
        }
        return days;
    }

    /**
     * The whole weeks (six of them) that show the month, with the days of the months beside it.
     */
    public static List<Calendar> month(int year, int month, boolean persian) {
        List<Calendar> days = new ArrayList<>();
        Calendar first = addDays(create(year, month, 1, persian), -weekIndex(create(year, month, 1, persian)));
        for (int i = 0; i < 42; i++) {
            Calendar day = addDays(first, i);
            day.setCurrentMonth(day.getMonth() == month);
            days.add(day);
        }
        return days;
    }
}
