/*
 * show converts the initial instant into a date in the active calendar. It fills year, month and
 * day pickers, plus hour and minute when time is enabled, and lays them side by side in a dialog.
 * Changing the year or the month resizes the day picker to that month's length. On accept, the
 * picked date is converted back to a Gregorian day and given the picked hour and minute. The
 * result is stored in time before onPicked runs, so the callback can read it through getTime. The
 * year limits and timeEnable must be set before show is called.
 */
package im.actor.sdk.util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.time.YearMonth;
import java.util.Calendar;

import im.actor.core.modules.workspace.storage.CalendarType;
import im.actor.sdk.ActorSDKApplication;
import im.actor.sdk.R;
import im.actor.sdk.util.persian.calendar.core.models.AbstractDate;
import im.actor.sdk.util.persian.calendar.core.models.CivilDate;
import im.actor.sdk.util.persian.calendar.core.models.PersianDate;
import im.actor.sdk.util.persian.calendar.helpers.DateConverter;

/**
 * A dialog that picks a day, and a time when enabled, in the app's calendar (Persian or
 * Gregorian). Years outside minYear..maxYear of that calendar can't be picked.
 */
public class DatePicker {

    private final Context context;
    private boolean timeEnable = true;
    /**
     * 0 means unset; show then uses the initial year minus 100, and likewise the initial year plus
     * 100 for maxYear.
     */
    private int minYear;
    private int maxYear;
    /**
     * Stays 0 until a value has been accepted.
     */
    private long time;

    public DatePicker(Context context) {
        this.context = context;
    }

    public boolean isTimeEnable() {
        return timeEnable;
    }

    public void setTimeEnable(boolean timeEnable) {
        this.timeEnable = timeEnable;
    }

    public int getMinYear() {
        return minYear;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    /**
     * The picked instant: the start of the picked day, or its picked minute with time enabled.
     */
    public long getTime() {
        return time;
    }

    /**
     * Shows the dialog at the given instant; onPicked runs when the user accepts a value.
     */
    public void show(long initialTime, Runnable onPicked) {
        boolean persian = ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN;
        Calendar initial = Calendar.getInstance();
        initial.setTimeInMillis(initialTime);
        CivilDate civil = new CivilDate().setTimeInMillis(initialTime);
        AbstractDate date = persian ? DateConverter.INSTANCE.civilToPersian(civil) : civil;

        // For example, with no limits set and an initial year of 1403, the years 1303 to 1503 can
        // be picked.
        NumberPicker year = picker(minYear != 0 ? minYear : date.getYear() - 100,
                maxYear != 0 ? maxYear : date.getYear() + 100, date.getYear());
        NumberPicker month = picker(1, 12, date.getMonth());
        // The day range starts from the initial month's length, so the initial day always fits.
        NumberPicker day = picker(1, daysOfMonth(persian, date.getYear(), date.getMonth()), date.getDayOfMonth());
        // One listener serves both the year and month pickers and reads both current values,
        // because February and Esfand depend on the year. Lowering the maximum also lowers a day
        // that was past the new end; for example, a Persian 31 becomes 30 when moving to month 7.
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldValue, newValue) ->
                day.setMaxValue(daysOfMonth(persian, year.getValue(), month.getValue()));
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
        // Hour and minute come from the initial instant in the device's default time zone, while
        // the date comes from the calendar conversion.
        NumberPicker hour = picker(0, 23, initial.get(Calendar.HOUR_OF_DAY));
        NumberPicker minute = picker(0, 59, initial.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(Screen.dp(16f), Screen.dp(16f), Screen.dp(16f), 0);
        // Width 0 with weight 1 gives each picker an equal share of the row.
        for (NumberPicker picker : timeEnable
                ? new NumberPicker[]{year, month, day, hour, minute} : new NumberPicker[]{year, month, day}) {
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        new MaterialAlertDialogBuilder(context)
                .setView(layout)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_accept, (dialog, which) -> {
                    // Persian values go through persianToCivil; Gregorian values build the
                    // CivilDate directly.
                    CivilDate picked = persian
                            ? DateConverter.INSTANCE.persianToCivil(new PersianDate(year.getValue(), month.getValue(), day.getValue()))
                            : new CivilDate(year.getValue(), month.getValue(), day.getValue());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(picked.getTimeInMillis());
                    // With time disabled, the hour and minute pickers are never shown and their
                    // values are ignored.
                    if (timeEnable) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
                        calendar.set(Calendar.MINUTE, minute.getValue());
                    }
                    time = calendar.getTimeInMillis();
                    onPicked.run();
                })
                .show();
    }

    /**
     * The minimum and maximum are set before the value, because NumberPicker clamps the value into
     * its current range.
     */
    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private static int daysOfMonth(boolean persian, int year, int month) {
        if (!persian) {
            // java.time applies the Gregorian leap rule; for example, year 2024, month 2 gives 29.
            return YearMonth.of(year, month).lengthOfMonth();
        }
        // Persian months 1 to 6 have 31 days, and months 7 to 11 have 30.
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        // Esfand has its 30th day only in a leap year; else that day is the next year's first.
        PersianDate last = DateConverter.INSTANCE.civilToPersian(
                DateConverter.INSTANCE.persianToCivil(new PersianDate(year, 12, 30)));
        // If the round trip still lands in month 12, the 30th exists and the month has 30 days;
        // otherwise it has 29.
        return last.getMonth() == 12 ? 30 : 29;
    }
}
