package im.actor.core.modules.workspace.calendar.util;

import android.content.Context;

import im.actor.core.modules.workspace.calendar.entity.Calendar;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.util.Screen;

import java.util.Map;

/**
 * What the views of the calendar widget share: their colours and sizes, how the selected day is
 * drawn (an outline while the agenda is shown, else filled), the marks of events and the
 * occasions by day (Calendar.toString()), and the years shown.
 */
public class CalendarViewDelegate {

    /**
     * Takes a tap on a day before the widget selects it.
     */
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);
    }

    private final Context context;
    private final CalendarUtil calendarUtil = new CalendarUtil();
    private final int minYear;
    private final int maxYear;
    private boolean selectedDayPaintAgenda = true;
    private Map<String, Calendar> mSchemeDatesMap;
    private Map<String, Calendar> mOccasionDatesMap;

    public CalendarViewDelegate(Context context, int currentYear) {
        this.context = context;
        minYear = currentYear - 100;
        maxYear = currentYear + 100;
    }

    public int getCurDayTextColor() {
        return ActorStyle.getPrimaryColor(context);
    }

    public int getCurrentMonthTextColor() {
        return ActorStyle.getTextPrimaryColor(context);
    }

    public int getOtherMonthTextColor() {
        return ActorStyle.getTextSecondaryColor(context);
    }

    public int getSelectedTextColor() {
        return ActorStyle.getTextPrimaryColor(context);
    }

    public int getSchemeThemeColor() {
        return ActorStyle.getPrimaryColor(context);
    }

    public int getSchemeTextColor() {
        return ActorStyle.getTextPrimaryColor(context);
    }

    public float getDayTextSize() {
        return Screen.sp(14);
    }

    public int getCalendarItemHeight() {
        return Screen.dp(48);
    }

    public boolean isSelectedDayPaintAgenda() {
        return selectedDayPaintAgenda;
    }

    public boolean isSelectedDayPaintNormal() {
        return !selectedDayPaintAgenda;
    }

    public void setSelectedDayPaintAgenda(boolean agenda) {
        selectedDayPaintAgenda = agenda;
    }

    public Map<String, Calendar> getMSchemeDatesMap() {
        return mSchemeDatesMap;
    }

    public void setMSchemeDatesMap(Map<String, Calendar> map) {
        mSchemeDatesMap = map;
    }

    public Map<String, Calendar> getMOccasionDatesMap() {
        return mOccasionDatesMap;
    }

    public void setMOccasionDatesMap(Map<String, Calendar> map) {
        mOccasionDatesMap = map;
    }

    /**
     * The mark of a day whose scheme has no text of its own.
     */
    public String getSchemeText() {
        return "";
    }

    public String getOccasionText() {
        return "";
    }

    /**
     * No screen takes the taps before the widget.
     */
    public OnCalendarInterceptListener getMCalendarInterceptListener() {
        return null;
    }

    public CalendarUtil getCalendarUtil() {
        return calendarUtil;
    }

    public int getMinYear() {
        return minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }
}
