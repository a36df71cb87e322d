package im.actor.runtime.intl;

public class DateFormatting {

    /**
     * The current time in milliseconds since the epoch.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
