/*
 * Holds an immutable snapshot that setList replaces as a whole, plus two listener sets told after
 * each replacement. Plain listeners learn only that a change happened, while Android listeners
 * also receive the new snapshot. Subclasses build the items and call setList.
 */
package im.actor.runtime.generic.mvvm;

import im.actor.runtime.Runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list shown on screen. It changes on the main thread only, and its listeners are told there
 * after each change.
 */
public class DisplayList<T> {

    /**
     * Empty until the first setList, so getList and getSize work before any data arrives.
     */
    private List<T> list = Collections.emptyList();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AndroidChangeListener<T>> androidListeners = new CopyOnWriteArrayList<>();

    public List<T> getList() {
        return list;
    }

    public int getSize() {
        return list.size();
    }

    protected void setList(List<T> list) {
        if (!Runtime.isMainThread()) {
            // Reposts the same call to the main thread; the caller returns before the swap and the
            // notifications happen.
            Runtime.postToMainThread(() -> setList(list));
            return;
        }
        // Copying and then wrapping means later edits to the caller's list leave the snapshot
        // alone and listeners cannot modify it.
        this.list = Collections.unmodifiableList(new ArrayList<>(list));
        // All plain listeners run before any Android listener; copy-on-write lists let a listener
        // remove itself during the loop.
        for (Listener listener : listeners) {
            listener.onCollectionChanged();
        }
        for (AndroidChangeListener<T> listener : androidListeners) {
            listener.onCollectionChanged(this.list);
        }
    }

    public void addListener(Listener listener) {
        // addIfAbsent keeps one registration per listener, so each is called once per change.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addAndroidListener(AndroidChangeListener<T> listener) {
        androidListeners.addIfAbsent(listener);
    }

    public void removeAndroidListener(AndroidChangeListener<T> listener) {
        androidListeners.remove(listener);
    }

    /**
     * Stops telling the listeners of changes.
     */
    public void dispose() {
        // The snapshot stays, so getList still returns the last list shown.
        listeners.clear();
        androidListeners.clear();
    }

    public interface Listener {
        void onCollectionChanged();
    }

    public interface AndroidChangeListener<T> {
        void onCollectionChanged(List<T> list);
    }
}
