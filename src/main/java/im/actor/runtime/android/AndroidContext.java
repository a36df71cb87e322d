package im.actor.runtime.android;

import android.content.Context;

/**
 * The application's context, set once when the application starts.
 */
public class AndroidContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AndroidContext.context = context;
    }
}
