/*
 * Every call reads the system display metrics again, so results follow the current density and
 * size. dp and sp round to the nearest pixel: dp(1.5f) at density 2 gives 3, and at density 1.5 it
 * gives 2.25, rounded to 2. sp also applies the user's font scale.
 */
package im.actor.sdk.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes of the device screen, and dp/sp values turned into pixels with its display metrics.
 */
public class Screen {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int dp(int dp) {
        return dp((float) dp);
    }

    public static int sp(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }

    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getHeight() {
        return metrics().heightPixels;
    }
}
