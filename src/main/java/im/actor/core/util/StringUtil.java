/*
 * Static string helpers for blank checks, truncation with an ellipsis, joining lists with a
 * separator, and splitting trimmed text.
 */
package im.actor.core.util;

import java.util.List;

public class StringUtil {

    public static boolean isEmptyBlankOrNull(String src) {
        // The pattern \s* must match the whole string, so text made only of whitespace, such as "
        // \t", counts as blank.
        return src == null || src.isEmpty() || src.matches("\\s*");
    }

    public static boolean isNullOrEmpty(String src) {
        return src == null || src.isEmpty();
    }

    public static String ellipsize(String src, int maxLenght) {
        if (src.length() > maxLenght) {
            // Keeps maxLenght - 1 characters and then adds three dots, so the result is two
            // characters longer than the limit: "abcdef" with 4 gives "abc...". A limit of 0 on
            // non-empty input makes substring throw StringIndexOutOfBoundsException.
            return src.substring(0, maxLenght - 1) + "...";
        } else {
            return src;
        }
    }

    public static String joinLong(String s, List<Long> objs) {
        StringBuilder sb = new StringBuilder();
        for (Long o : objs) {
            sb.append(o.toString());
            sb.append(s);
        }
        // Every element is followed by the separator, so one trailing copy is cut off here: [1, 2]
        // with "," builds "1,2," and returns "1,2". An empty list returns "".
        if (sb.toString().endsWith(s)) {
            sb = new StringBuilder(sb.substring(0, sb.length() - s.length()));
        }
        return sb.toString();
    }

    public static String joinString(String s, List<String> objs) {
        StringBuilder sb = new StringBuilder();
        for (String o : objs) {
            sb.append(o);
            sb.append(s);
        }
        if (sb.toString().endsWith(s)) {
            sb = new StringBuilder(sb.substring(0, sb.length() - s.length()));
        }
        return sb.toString();
    }

    public static String[] split(String src, String s) {
        if (!isNullOrEmpty(src)) {
            // The separator is a regular expression and is applied after trimming. Null or empty
            // input gives an empty array, but whitespace-only input trims to "" and gives one
            // empty element.
            return src.trim().split(s);
        } else {
            return new String[]{};
        }
    }
}
