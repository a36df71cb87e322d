package im.actor.runtime.collections;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * The same elements as often in each list, in any order; two nulls are equal, a null and a
     * list are not.
     */
    public static <T> boolean equalIgnoreOrder(List<T> a, List<T> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        ArrayList<T> rest = new ArrayList<>(b);
        for (T t : a) {
            if (!rest.remove(t)) {
                return false;
            }
        }
        return true;
    }
}
