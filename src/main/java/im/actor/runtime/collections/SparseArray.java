package im.actor.runtime.collections;

/**
 * Android's map of int keys to values, in key order.
 */
public class SparseArray<E> extends android.util.SparseArray<E> {
}
