package im.actor.runtime.mvvm;

import java.util.Objects;

public class ValueModel<T> extends Value<T> {

    private volatile T value;

    public ValueModel(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

    /**
     * Subscribers hear of it only when the new value differs from the current one.
     */
    public void change(T value) {
        if (Objects.equals(this.value, value)) {
            return;
        }
        this.value = value;
        notifyChanged(value);
    }
}
