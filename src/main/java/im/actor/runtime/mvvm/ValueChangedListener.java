/*
 * Receives the new value together with the Value that changed, so one listener can serve several
 * values.
 */
package im.actor.runtime.mvvm;

public interface ValueChangedListener<T> {
    void onChanged(T val, Value<T> valueModel);
}
