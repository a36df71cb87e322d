/*
 * Holds one day of the calendar widget as year, month and day numbers, a flag saying whether they
 * count in the Persian or the Gregorian calendar, and the display state that the views set on it:
 * weekend, today, in the shown month, event marks and an occasion. setUpPersian or setUpGregorian
 * set the numbers and the flag together. getTimeInMillis and convertToPersian read the flag to
 * decide whether to convert through DateConverter. addScheme and setOccasion build the Scheme and
 * Occasion payloads, which the month view reads to draw dots and pick holiday colours.
 */
package im.actor.core.modules.workspace.calendar.entity;

import im.actor.sdk.util.persian.calendar.core.models.CivilDate;
import im.actor.sdk.util.persian.calendar.core.models.PersianDate;
import im.actor.sdk.util.persian.calendar.helpers.DateConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A day of the calendar widget, in the Persian or the Gregorian calendar, with the marks of the
 * events on it (schemes, one per event type) and its occasion. Days are the same when their
 * year, month and day are; toString ("yyyyMMdd") keys the maps of schemes and occasions.
 */
public class Calendar implements Serializable {

    /**
     * Month and day are 1-based, as CivilDate and PersianDate take them, and the persian flag says
     * which calendar they count in.
     */
    private int year;
    private int month;
    private int day;
    private boolean persian;
    private boolean weekend;
    private boolean currentDay;
    private boolean currentMonth;
    private String scheme;
    private int schemeColor;
    /**
     * This is null until the first addScheme or setSchemes, so readers must allow for null, as the
     * month view does with orEmpty.
     */
    private List<Scheme> schemes;
    /**
     * The month view draws a dot on a day with a non-null occasion, and colours a holiday occasion
     * like a weekend.
     */
    private Occasion occasion;
    private String occasionText;

    public void setUpPersian(int year, int month, int day) {
        set(year, month, day, true);
    }

    public void setUpGregorian(int year, int month, int day) {
        set(year, month, day, false);
    }

    /**
     * Only the date and its calendar change; the weekend, today, marks and occasion keep whatever
     * they held.
     */
    private void set(int year, int month, int day, boolean persian) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.persian = persian;
    }

    /**
     * Turns this Gregorian day into the same day of the Persian calendar.
     */
    public void convertToPersian() {
        // A day that is already Persian is left as it is, so a second call does not convert it
        // again.
        if (!persian) {
            PersianDate p = DateConverter.INSTANCE.civilToPersian(new CivilDate(year, month, day));
            set(p.getYear(), p.getMonth(), p.getDayOfMonth(), true);
        }
    }

    /**
     * The start of the day in the device's time zone.
     */
    public long getTimeInMillis() {
        // A Persian day is converted to Gregorian first because CivilDate is what yields the
        // milliseconds; a Gregorian day is wrapped as it stands.
        CivilDate civil = persian ? DateConverter.INSTANCE.persianToCivil(new PersianDate(year, month, day))
                : new CivilDate(year, month, day);
        return civil.getTimeInMillis();
    }

    /**
     * The list is made on first use, and each call appends, so adding the same type twice gives
     * two marks.
     */
    public void addScheme(int type, int color) {
        if (schemes == null) {
            schemes = new ArrayList<>();
        }
        schemes.add(new Scheme(type, color));
    }

    public void setOccasion(boolean isHoliday, int calendarType, String persianDescription, String englishDescription) {
        occasion = new Occasion(isHoliday, calendarType, persianDescription, englishDescription);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isPersian() {
        return persian;
    }

    public void setPersian(boolean persian) {
        this.persian = persian;
    }

    public boolean isWeekend() {
        return weekend;
    }

    public void setWeekend(boolean weekend) {
        this.weekend = weekend;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void setSchemes(List<Scheme> schemes) {
        this.schemes = schemes;
    }

    public Occasion getOccasion() {
        return occasion;
    }

    public void setOccasion(Occasion occasion) {
        this.occasion = occasion;
    }

    public String getOccasionText() {
        return occasionText;
    }

    public void setOccasionText(String occasionText) {
        this.occasionText = occasionText;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month
                && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() {
        // Packs the three numbers into one int: 1403/1/5 gives (1403*13 + 1)*32 + 5 = 18240*32 + 5
        // = 583685.
        return (year * 13 + month) * 32 + day;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps ASCII digits in any device language, so these keys match the keys of
        // the scheme and occasion maps; 1403/1/5 gives "14030105".
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }

    /**
     * The mark of an event type (EventType id) on a day, in its colour (a colour resource).
     */
    public static class Scheme implements Serializable {
        /**
         * Both values are final, so a mark cannot change once added; to change a day's marks,
         * replace the list.
         */
        private final int type;
        private final int color;

        public Scheme(int type, int color) {
            this.type = type;
            this.color = color;
        }

        public int getType() {
            return type;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * An official occasion of the day, from the calendar (CalendarType id) that it belongs to.
     */
    public static class Occasion implements Serializable {
        private boolean holiday;
        /**
         * The calendar type is fixed when the occasion is made, but holiday and both texts can
         * change later through the setters.
         */
        private final int calendarType;
        private String persianDescription;
        private String englishDescription;

        public Occasion(boolean holiday, int calendarType, String persianDescription, String englishDescription) {
            this.holiday = holiday;
            this.calendarType = calendarType;
            this.persianDescription = persianDescription;
            this.englishDescription = englishDescription;
        }

        public boolean isHoliday() {
            return holiday;
        }

        public void setHoliday(boolean holiday) {
            this.holiday = holiday;
        }

        public int getCalendarType() {
            return calendarType;
        }

        public String getPersianDescription() {
            return persianDescription;
        }

        public void setPersianDescription(String persianDescription) {
            this.persianDescription = persianDescription;
        }

        public String getEnglishDescription() {
            return englishDescription;
        }

        public void setEnglishDescription(String englishDescription) {
            this.englishDescription = englishDescription;
        }
    }
}
