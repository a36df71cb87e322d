package im.actor.runtime.mvvm;

import im.actor.runtime.Runtime;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that views follow: its subscribers hear of each change on the main thread.
 */
public abstract class Value<T> {

    private final CopyOnWriteArrayList<ValueChangedListener<T>> listeners = new CopyOnWriteArrayList<>();

    public abstract T get();

    /**
     * Also calls the listener at once with the current value.
     */
    public void subscribe(ValueChangedListener<T> listener) {
        listeners.add(listener);
        listener.onChanged(get(), this);
    }

    public void unsubscribe(ValueChangedListener<T> listener) {
        listeners.remove(listener);
    }

    protected void notifyChanged(T value) {
        if (!Runtime.isMainThread()) {
            Runtime.postToMainThread(() -> notifyChanged(value));
            return;
        }
        for (ValueChangedListener<T> listener : listeners) {
            listener.onChanged(value, this);
        }
    }
}
