package im.actor.core;

import static im.actor.core.Awaits.await;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import im.actor.core.api.ApiFileLocation;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiUpdateContainer;
import im.actor.core.api.parser.UpdatesParser;
import im.actor.core.api.rpc.RequestCommitFileUpload;
import im.actor.core.api.rpc.RequestGetDifference;
import im.actor.core.api.rpc.RequestGetFileUploadPartUrl;
import im.actor.core.api.rpc.RequestGetFileUploadUrl;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.rpc.RequestStartUsernameAuth;
import im.actor.core.api.rpc.RequestUpdateMessage;
import im.actor.core.api.rpc.RequestValidateCode;
import im.actor.core.api.rpc.ResponseGetFileUploadUrl;
import im.actor.core.modules.api.AuthKeyStorage;
import im.actor.core.network.ActorApi;
import im.actor.core.network.parser.Request;
import im.actor.core.network.parser.Response;
import im.actor.core.network.parser.Update;
import im.actor.runtime.Zip;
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

    public <T extends Response> T request(Request<T> request) throws Exception {
        return await(api.request(request));
    }

    /**
     * Uploads the bytes as a file of this user's, as the app does: a part put to its address, then the commit.
     */
    public ApiFileLocation upload(byte[] bytes) throws Exception {
        ResponseGetFileUploadUrl upload = request(new RequestGetFileUploadUrl(bytes.length));
        HttpURLConnection part = (HttpURLConnection) new URL(request(
                new RequestGetFileUploadPartUrl(0, bytes.length, upload.getUploadKey())).getUrl()).openConnection();
        part.setRequestMethod("PUT");
        part.setDoOutput(true);
        part.getOutputStream().write(bytes);
        if (part.getResponseCode() != 200) {
            throw new IllegalStateException("upload refused: " + part.getResponseCode());
        }
        return request(new RequestCommitFileUpload(upload.getUploadKey())).getUploadedFileLocation();
    }

    /**
     * Sends a record (JSON) into the group, in the thread of parentId when it is set.
     */
    public void sendJson(int gid, long rid, String json, Long parentId) throws Exception {
        request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), rid, Zip.createApiJsonMessage(json),
                parentId, null));
    }

    public void updateJson(int gid, long rid, String json) throws Exception {
        request(new RequestUpdateMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), rid, Zip.createApiJsonMessage(json)));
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
