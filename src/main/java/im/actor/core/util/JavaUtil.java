package im.actor.core.util;

public class JavaUtil {

    /**
     * Equality that treats two nulls as equal.
     */
    public static boolean equalsE(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The given sort key, or for a new item (null or 0) the current time, which places it after
     * every older item.
     */
    public static long getSortKey(Long sortKey) {
        return sortKey != null && sortKey != 0 ? sortKey : System.currentTimeMillis();
    }

    /**
     * Like getSortKey, but a new item gets the negated current time, which places it before every
     * older item.
     */
    public static long getSortKeyMin(Long sortKey) {
        return sortKey != null && sortKey != 0 ? sortKey : -System.currentTimeMillis();
    }
}
