package im.actor.runtime.storage;

/**
 * Items by key.
 */
public interface ListEngine<T> {

    void addOrUpdateItem(T item);

    /**
     * The item with this key, or null.
     */
    T getValue(long key);
}
