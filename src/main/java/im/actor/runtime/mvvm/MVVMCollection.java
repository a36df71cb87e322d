package im.actor.runtime.mvvm;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Value models of stored entities, by id: each is made once, on the first request for an entity
 * that exists. The owner loads the entities and reports their changes.
 */
public abstract class MVVMCollection<T, V> {

    private final HashMap<Long, V> values = new HashMap<>();
    private final CopyOnWriteArrayList<MVVMCollectionListener<? super T>> listeners = new CopyOnWriteArrayList<>();

    /**
     * The stored entity with this id, or null.
     */
    protected abstract T load(long id);

    protected abstract V createNew(T raw);

    public V get(long id) {
        V value = getOrNull(id);
        if (value == null) {
            throw new RuntimeException("Unknown id " + id);
        }
        return value;
    }

    public synchronized V getOrNull(long id) {
        V value = values.get(id);
        if (value == null) {
            T raw = load(id);
            if (raw != null) {
                value = createNew(raw);
                values.put(id, value);
            }
        }
        return value;
    }

    public V get(int id) {
        return get((long) id);
    }

    public V getOrNull(int id) {
        return getOrNull((long) id);
    }

    public void addListener(MVVMCollectionListener<? super T> listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(MVVMCollectionListener<? super T> listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    protected void notifyChanged(List<T> items) {
        for (MVVMCollectionListener<? super T> listener : listeners) {
            ((MVVMCollectionListener<T>) listener).onChanged(items);
        }
    }

    public interface MVVMCollectionListener<T> {
        /**
         * Called with the entities that changed; nothing is done unless it is overridden.
         */
        default void onChanged(List<T> items) {
        }

        /**
         * Called with the ids of the entities that were removed.
         */
        default void onRemoved(long[] ids) {
        }
    }
}
