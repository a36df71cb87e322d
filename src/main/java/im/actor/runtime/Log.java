/*
 * Forwards debug messages to Android's log, turning a null message into "null".
 */
package im.actor.runtime;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}
