package im.actor.core.viewmodel;

import im.actor.runtime.mvvm.ValueModel;

/**
 * State of the whole messenger that screens follow: whether the connection to the server is
 * being opened (true until it is open, and again while it is down).
 */
public class GlobalStateVM {

    private final ValueModel<Boolean> isConnecting = new ValueModel<>(true);

    public ValueModel<Boolean> getIsConnecting() {
        return isConnecting;
    }
}
