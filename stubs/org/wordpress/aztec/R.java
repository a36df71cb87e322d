// Stand-in for aztec's generated R (not served here): the one colour the app takes from it.
package org.wordpress.aztec;

public final class R {

    public static final class color {
        public static final int white = android.R.color.white;
    }
}
