package im.actor.core.modules.api;

import im.actor.core.modules.ModuleContext;
import im.actor.core.network.ActorApi;
import im.actor.core.network.ConnectionState;

/**
 * The connection to the server and the key that this installation signs in with. Pushes that
 * announce new updates go to the updates module, and so does each new connection, so that what
 * was missed while offline is fetched.
 */
public class ApiModule {

    private final AuthKeyStorage authKeyStorage;
    private final ActorApi actorApi;
    private final ConnectionState connectionState;

    public ApiModule(ModuleContext context) {
        authKeyStorage = new AuthKeyStorage(context.getPreferences());
        actorApi = new ActorApi(context.getConfiguration().getEndpoints(), authKeyStorage,
                context.getGlobalState().getIsConnecting(), new ActorApi.Listener() {
            @Override
            public void onConnected() {
                context.getUpdatesModule().onConnected();
            }

            @Override
            public void onPush(byte[] payload) {
                context.getUpdatesModule().onPush(payload);
            }
        });
        connectionState = new ConnectionState(actorApi);
    }

    public AuthKeyStorage getAuthKeyStorage() {
        return authKeyStorage;
    }

    public ActorApi getActorApi() {
        return actorApi;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }
}
