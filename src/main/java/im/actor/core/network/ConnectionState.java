package im.actor.core.network;

/**
 * The connection to the server as the app sees it; a caller that knows the network is back asks
 * it to connect again at once.
 */
public class ConnectionState {

    private final ActorApi api;

    public ConnectionState(ActorApi api) {
        this.api = api;
    }

    public void updateConnection(boolean isForce) {
        api.reconnect();
    }
}
