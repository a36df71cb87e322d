// Stand-in for simple-android-bridge's Promise (not served here): the later answer of a FULL_PROMISE
// call, settled once by resolve or reject; Bridge passes it on to the page's JavaScript Promise.
package de.andycandy.android.bridge;

public class Promise<T> {

    interface Listener {
        void settled(Object value, Throwable error);
    }

    private boolean settled;
    private T value;
    private Throwable error;
    private Listener listener;

    public void resolve(T value) {
        settle(value, null);
    }

    public void reject(Throwable error) {
        settle(null, error);
    }

    private void settle(T value, Throwable error) {
        Listener l;
        synchronized (this) {
            if (settled) return;
            settled = true;
            this.value = value;
            this.error = error;
            l = listener;
        }
        if (l != null) l.settled(value, error);
    }

    void setListener(Listener listener) {
        boolean now;
        synchronized (this) {
            this.listener = listener;
            now = settled;
        }
        if (now) listener.settled(value, error);
    }
}
