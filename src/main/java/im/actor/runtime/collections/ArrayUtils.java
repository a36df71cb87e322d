/*
 * Static helpers that turn a list into an array and compare or search arrays.
 */
package im.actor.runtime.collections;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ArrayUtils {

    public static int[] toIntArray(List<Integer> list) {
        int[] res = new int[list.size()];
        for (int i = 0; i < res.length; i++) {
            // Unboxing means a null element throws NullPointerException.
            res[i] = list.get(i);
        }
        return res;
    }

    /**
     * Equal contents in the same order; null and empty count as equal.
     */
    public static boolean equalsIntArrayNullEmptyIgnore(int[] a, int[] b) {
        // e.g. null against {} is true, but null against {0} is false.
        return Arrays.equals(a == null ? new int[0] : a, b == null ? new int[0] : b);
    }

    public static boolean equalsLongArrayNullEmptyIgnore(long[] a, long[] b) {
        return Arrays.equals(a == null ? new long[0] : a, b == null ? new long[0] : b);
    }

    public static <T> boolean contains(T[] array, T value) {
        // Linear scan; Objects.equals allows null elements and a null value, but a null array
        // throws.
        for (T t : array) {
            if (Objects.equals(t, value)) {
                return true;
            }
        }
        return false;
    }
}
