package im.actor.core.i18n;

import android.content.Context;
import android.icu.text.DateFormat;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.text.format.DateUtils;

import im.actor.core.api.ApiSex;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.content.ServiceContent;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.notifications.entity.PendingNotification;
import im.actor.core.modules.workspace.storage.CalendarType;
import im.actor.core.viewmodel.UserPresence;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.android.AndroidContext;
import im.actor.sdk.R;

import java.util.Locale;

/**
 * Texts of dates, durations, sizes and names as the screens show them. Dates are in the calendar
 * that the user chose (Persian or Gregorian) and the app's language.
 */
public class Formatter {

    private final ModuleContext context;

    public Formatter(ModuleContext context) {
        this.context = context;
    }

    private static String format(long date, String skeleton, boolean persian) {
        ULocale locale = ULocale.forLocale(Locale.getDefault()).setKeywordValue("calendar", persian ? "persian" : "gregorian");
        return DateFormat.getInstanceForSkeleton(Calendar.getInstance(locale), skeleton, locale).format(date);
    }

    private static String format(long date, String skeleton) {
        return format(date, skeleton, isPersian());
    }

    /**
     * The calendar chosen in the settings (ActorSDKApplication.setCalendarType); Persian, the
     * brand's default, until one is chosen.
     */
    private static boolean isPersian() {
        return AndroidContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getInt("calendar_type", 0) != CalendarType.GREGORIAN.getId();
    }

    /**
     * Today, Yesterday, or the date.
     */
    public String formatDate(long date) {
        long now = System.currentTimeMillis();
        if (areSameDays(date, now) || areSameDays(date, now - DateUtils.DAY_IN_MILLIS)) {
            return DateUtils.getRelativeTimeSpanString(date, now, DateUtils.DAY_IN_MILLIS).toString();
        }
        return formatDateOnlyFull(date);
    }

    public String formatDateGeneric(long date) {
        return format(date, "yyyyMMdd");
    }

    public String formatDateGenericPersian(long date) {
        return format(date, "yyyyMMdd", true);
    }

    public String formatGenericDateAndTime(long date) {
        return format(date, "yyyyMMddHHmm");
    }

    public String formatDateOnlyFull(long date) {
        return format(date, "yyyyMMMMd");
    }

    public String formatDateFull(long date) {
        return format(date, "yyyyMMMMdEEEE");
    }

    public String formatDateAndTimeFull(long date) {
        return format(date, "yyyyMMMMdHHmm");
    }

    public String formatDayOfWeek(long date) {
        return format(date, "EEEE");
    }

    public String formatTime(long date) {
        return format(date, "HHmm");
    }

    public String formatTime(int hours, int minutes) {
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    /**
     * The date (and time) of this moment.
     */
    public String now(boolean withTime) {
        return withTime ? formatGenericDateAndTime(System.currentTimeMillis()) : formatDateGeneric(System.currentTimeMillis());
    }

    public boolean areSameDays(long date1, long date2) {
        return format(date1, "yyyyMMdd").equals(format(date2, "yyyyMMdd"));
    }

    /**
     * m:ss, or h:mm:ss from an hour on.
     */
    public String formatDuration(int seconds) {
        return seconds < 3600 ? String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60)
                : String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public String formatFileSize(long bytes) {
        return android.text.format.Formatter.formatShortFileSize(AndroidContext.getContext(), bytes);
    }

    public String formatFileSize(int bytes) {
        return formatFileSize((long) bytes);
    }

    public String formatGroupMembers(int count) {
        Context c = AndroidContext.getContext();
        return c.getResources().getQuantityString(R.plurals.group_members, count, count);
    }

    /**
     * The user's name, empty while the user is not known.
     */
    public String formatPerformerName(int uid) {
        UserVM user = context.getUsersModule().getUsers().getOrNull(uid);
        return user != null ? user.getCompleteName().get() : "";
    }

    /**
     * The letter that a list of names is grouped under: the name's first letter in upper case,
     * or # for a name that does not start with one.
     */
    public String formatFastName(String name) {
        if (name == null || name.isEmpty() || !Character.isLetter(name.codePointAt(0))) {
            return "#";
        }
        return new String(Character.toChars(name.codePointAt(0))).toUpperCase(Locale.getDefault());
    }

    /**
     * Online, or when the user was last seen; empty while the presence is not known.
     */
    public String formatPresence(UserPresence presence, ApiSex sex) {
        Context c = AndroidContext.getContext();
        if (presence == null || presence.getState() == UserPresence.State.UNKNOWN) {
            return "";
        }
        if (presence.getState() == UserPresence.State.ONLINE) {
            return c.getString(R.string.presence_online);
        }
        if (presence.getLastSeen() == 0) {
            return c.getString(R.string.presence_offline);
        }
        long date = presence.getLastSeen() * 1000;
        return c.getString(R.string.presence_last_seen, formatDate(date) + " " + formatTime(date));
    }

    /**
     * The sender's name before the text of a service message.
     */
    public String appendedSenderName(int senderId, String text) {
        return formatPerformerName(senderId) + " " + text;
    }

    /**
     * A service message as one line: its performer's name, then its text.
     */
    public String formatFullServiceMessage(int senderId, ServiceContent content, GroupType groupType) {
        return appendedSenderName(senderId, content.getCompatText());
    }

    /**
     * The text of the message; the notification shows its sender (or channel) apart.
     */
    public String formatNotificationText(PendingNotification message, GroupType groupType) {
        return message.getContent().getText();
    }
}
