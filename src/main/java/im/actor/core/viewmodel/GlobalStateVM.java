package im.actor.core.viewmodel;

import im.actor.runtime.mvvm.ValueModel;

/**
 * State of the whole messenger that screens follow: whether the connection to the server is
 * being opened (true until it is open, and again while it is down), and whether the app is in sight.
 */
public class GlobalStateVM {

    private final ValueModel<Boolean> isConnecting = new ValueModel<>(true);
    private final ValueModel<Boolean> isAppVisible = new ValueModel<>(false);

    public ValueModel<Boolean> getIsConnecting() {
        return isConnecting;
    }

    public ValueModel<Boolean> getIsAppVisible() {
        return isAppVisible;
    }
}
