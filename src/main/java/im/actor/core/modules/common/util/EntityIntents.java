/*
 * Holds shared extra-key names and builds intents to a target class. Each built intent carries
 * every extra of the current activity's intent, so values such as "chat_peer" pass on to the next
 * screen.
 */
package im.actor.core.modules.common.util;

import android.app.Activity;
import android.content.Intent;

public abstract class EntityIntents {

    public static final String FRAGMENT_ID = "FRAGMENT_ID";
    public static final String PARAM_1 = "PARAM_1";
    public static final String PARAM_2 = "PARAM_2";
    public static final String PARAM_3 = "PARAM_3";
    public static final String PARAM_4 = "PARAM_4";
    public static final String PARAM_5 = "PARAM_5";

    public static final String RESULT = "RESULT";

    protected static Intent createIntent(final Activity activity, final Class<?> target) {
        Intent intent = new Intent(activity, target);
        // getExtras returns null when the intent has no extras, and then nothing is copied.
        if (activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        return intent;
    }
}
