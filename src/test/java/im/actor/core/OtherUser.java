package im.actor.core;

import static im.actor.core.Awaits.await;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import im.actor.core.api.ApiUpdateContainer;
import im.actor.core.api.parser.UpdatesParser;
import im.actor.core.api.rpc.RequestGetDifference;
import im.actor.core.api.rpc.RequestStartUsernameAuth;
import im.actor.core.api.rpc.RequestValidateCode;
import im.actor.core.modules.api.AuthKeyStorage;
import im.actor.core.network.ActorApi;
import im.actor.core.network.parser.Update;
import im.actor.runtime.mvvm.ValueModel;
import stubserver.StubServer;

/**
 * A second user of the stand-in server beside the program's own messenger (a process holds one
 * messenger): signed in by name, it sends requests and reads the updates that the server keeps for it.
 */
public class OtherUser {

    public final ActorApi api;
    public final int uid;

    public OtherUser(StubServer server, String name) throws Exception {
        api = new ActorApi(new String[]{"tcp://127.0.0.1:" + server.getPort()}, new AuthKeyStorage(null) {
            @Override
            public long getAuthKey() {
                return name.hashCode();
            }
        }, new ValueModel<>(true), new ActorApi.Listener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onPush(byte[] payload) {
            }
        });
        api.start();
        String hash = await(api.request(new RequestStartUsernameAuth(name, 0))).getTransactionHash();
        uid = await(api.request(new RequestValidateCode(hash, server.getSentCode(name)))).getUser().getId();
    }

    /**
     * The first update of the class in this user's sequence that the test accepts.
     */
    public <T extends Update> T update(Class<T> type, Predicate<T> test) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        await(() -> {
            try {
                for (ApiUpdateContainer c : await(api.request(new RequestGetDifference(0, new byte[0]))).getUpdates()) {
                    Update u = new UpdatesParser().read(c.getUpdateHeader(), c.getUpdate());
                    if (type.isInstance(u) && test.test(type.cast(u))) {
                        found.set(type.cast(u));
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return found.get();
    }
}
