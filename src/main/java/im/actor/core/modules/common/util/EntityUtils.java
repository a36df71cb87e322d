/*
 * Percentage helpers. Most results are capped at 100.
 */
package im.actor.core.modules.common.util;

/**
 * Common entity utils
 */
public final class EntityUtils {

    /**
     * The result is rounded to a whole number. For total 3 and count 2, 66.67 becomes 67.
     */
    public static double percent(final double total, final double count) {
        double value = Math.round((count / total) * 100);
        if (value > 100) {
            value = 100;
        }
        return value;
    }

    /**
     * For total 0 and count 5, infinity is capped to 100, while 0 of 0 gives NaN, which becomes 0.
     */
    public static double percent(final int total, final int count) {
        double value = ((double) count / total) * 100;
        if (value > 100) {
            value = 100;
        }
        if (Double.isNaN(value)) {
            value = 0;
        }
        return value;
    }

    /**
     * For total 3, count 1 and 2 decimal places, 33.333 becomes 33.33, with no cap.
     */
    public static double percentWithDecimalPoint(final double total, final double count, final int decimalPlaces) {
        double value = (count * 100) / total;
        double result = roundToNDigits(value, decimalPlaces);
        return result;
    }

    private static double roundToNDigits(final double value, final int decimalPlaces) {
        final double p = Math.pow(10, decimalPlaces);
        double roundedValue = (double) Math.round(value * p) / p;
        return roundedValue;
    }

    public static double value(final double total, final double percent) {
        return (total * (percent / 100));
    }

}
