/*
 * Checks the converter between Gregorian (civil), Persian and Islamic dates under Robolectric.
 * First, a table of known Gregorian and Persian days is converted in both directions. Then four
 * years of days, starting 2022-01-01, are walked one at a time. For each day, the Persian result
 * must convert back to the same civil date and must follow the previous day's Persian date without
 * a gap. Its Islamic date must equal what Android ICU's civil Islamic calendar gives for that
 * instant, and converting that Islamic date back must give the same Persian date.
 */
package im.actor.sdk.util.persian;

import static org.junit.Assert.assertEquals;

import android.icu.util.IslamicCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import im.actor.sdk.util.persian.calendar.core.models.CivilDate;
import im.actor.sdk.util.persian.calendar.core.models.IslamicDate;
import im.actor.sdk.util.persian.calendar.core.models.PersianDate;
import im.actor.sdk.util.persian.calendar.helpers.DateConverter;

@RunWith(RobolectricTestRunner.class)
public class DateConverterTest {

    private static final DateConverter CONVERTER = DateConverter.INSTANCE;

    @Test
    public void knownDaysConvertBothWays() {
        // Each row is a Gregorian year, month and day, then a Persian year, month and day, with
        // 1-based months on both sides. For example, 2024-03-20 must map to 1403-01-01 and back.
        int[][] days = {
                // Gregorian, Persian
                {2024, 3, 20, 1403, 1, 1},
                {2024, 3, 19, 1402, 12, 29},
                // 1403 is a leap year, so Esfand has a 30th day before Nowruz 1404.
                {2025, 3, 20, 1403, 12, 30},
                {2025, 3, 21, 1404, 1, 1},
                {2000, 1, 1, 1378, 10, 11},
                {1979, 2, 11, 1357, 11, 22},
                {2024, 9, 22, 1403, 7, 1},
        };
        for (int[] d : days) {
            assertEquals(new PersianDate(d[3], d[4], d[5]), CONVERTER.civilToPersian(new CivilDate(d[0], d[1], d[2])));
            assertEquals(new CivilDate(d[0], d[1], d[2]), CONVERTER.persianToCivil(new PersianDate(d[3], d[4], d[5])));
        }
    }

    @Test
    public void everyDayOfFourYearsRoundTripsAndMatchesTheCivilIslamicCalendar() {
        // UTC has no daylight-saving shifts, so each add of one day below moves the date by
        // exactly one. clear() drops the current time of day before the start date is set.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(2022, Calendar.JANUARY, 1);
        IslamicCalendar islamicReference = new IslamicCalendar(android.icu.util.TimeZone.getTimeZone("UTC"));
        // The converter's Islamic dates are compared against ICU's arithmetic (civil) calculation,
        // not the default calculation type.
        islamicReference.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_CIVIL);
        PersianDate previous = null;
        // 4 * 366 = 1464 days runs from 2022-01-01 into January 2026. This covers the leap day of
        // 2024 and the 30th of Esfand 1403 (2025-03-20) from the table above.
        for (int i = 0; i < 4 * 366; i++) {
            // java.util.Calendar months are 0-based, so one is added to fit CivilDate's 1-based
            // month. For example, JANUARY (0) becomes 1.
            CivilDate civil = new CivilDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            PersianDate persian = CONVERTER.civilToPersian(civil);
            assertEquals(civil, CONVERTER.persianToCivil(persian));
            if (previous != null) {
                // Consecutive days: the next day of the month, else the first of the next month.
                boolean nextDay = persian.getYear() == previous.getYear() && persian.getMonth() == previous.getMonth()
                        && persian.getDayOfMonth() == previous.getDayOfMonth() + 1;
                // A new month must start on day 1. It is either the next month number, or month 1
                // right after month 12 with the year one higher.
                boolean nextMonth = persian.getDayOfMonth() == 1 && (persian.getMonth() == previous.getMonth() + 1
                        || (persian.getMonth() == 1 && previous.getMonth() == 12 && persian.getYear() == previous.getYear() + 1));
                // The civil date is the failure message, so a broken step names the day it broke
                // on.
                assertEquals(civil.toString(), true, nextDay || nextMonth);
            }
            previous = persian;

            // The reference is moved to the same UTC instant, so its fields give the Islamic date
            // of this civil day.
            islamicReference.setTimeInMillis(day.getTimeInMillis());
            IslamicDate islamic = CONVERTER.persianToIslamic(persian);
            // ICU months are 0-based like java.util.Calendar's, hence the +1 before building the
            // IslamicDate.
            assertEquals(civil.toString(), new IslamicDate(islamicReference.get(Calendar.YEAR),
                    islamicReference.get(Calendar.MONTH) + 1, islamicReference.get(Calendar.DAY_OF_MONTH)), islamic);
            assertEquals(persian, CONVERTER.islamicToPersian(islamic));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
