package im.actor.core.modules.updates;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiUpdateContainer;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.parser.UpdatesParser;
import im.actor.core.api.rpc.RequestGetDifference;
import im.actor.core.api.rpc.RequestGetReferencedEntitites;
import im.actor.core.api.rpc.ResponseGetDifference;
import im.actor.core.api.rpc.ResponseSeq;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.modules.ModuleContext;
import im.actor.core.network.parser.Update;
import im.actor.runtime.Log;
import im.actor.runtime.Runtime;
import im.actor.runtime.crypto.Base64Utils;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.storage.PreferencesStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's updates, in the server's seq order. A push (MTPush carrying a ResponseSeq, or the
 * platform's push with a seq) that is ahead of the last applied seq, a new connection and a
 * sign-in fetch the difference; its users go to the users module and each update, by its header,
 * to the modules that handle it. The last applied seq is kept in the preferences (updates_seq).
 */
public class UpdatesModule {

    private static final String TAG = "UpdatesModule";

    private final ModuleContext context;
    private final PreferencesStorage preferences;
    private final UpdatesParser parser = new UpdatesParser();
    private boolean isLoading;
    private boolean loadAgain;

    public UpdatesModule(ModuleContext context) {
        this.context = context;
        this.preferences = context.getPreferences();
    }

    public int getSeq() {
        return preferences.getInt("updates_seq", -1);
    }

    public void onConnected() {
        if (context.getAuthModule().isLoggedIn()) {
            loadDifference();
        }
    }

    public void onPush(byte[] payload) {
        try {
            onPushSeq(ResponseSeq.fromBytes(payload).getSeq());
        } catch (IOException e) {
            Log.d(TAG, "Broken push: " + e);
        }
    }

    public void onPushSeq(int seq) {
        if (seq > getSeq() && context.getAuthModule().isLoggedIn()) {
            loadDifference();
        }
    }

    public synchronized void loadDifference() {
        if (isLoading) {
            loadAgain = true;
            return;
        }
        isLoading = true;
        String state = preferences.getString("updates_state");
        // off the main thread, where the modules write the updates into their databases
        Runtime.dispatch(() -> context.getActorApi().request(new RequestGetDifference(Math.max(getSeq(), 0),
                        state == null ? new byte[0] : Base64Utils.fromBase64(state)))
                .then(this::onDifference)
                .failure(e -> {
                    Log.d(TAG, "Difference failed: " + e);
                    synchronized (this) {
                        isLoading = false;
                    }
                }));
    }

    /**
     * Loads the users among the peers (by unique id) that are not known yet.
     */
    public Promise<Void> loadRequiredPeers(Long[] peers) {
        List<ApiUserOutPeer> users = new ArrayList<>();
        for (Long uniqueId : peers) {
            Peer peer = Peer.fromUniqueId(uniqueId);
            if (peer.getPeerType() == PeerType.PRIVATE && !context.getUsersModule().isKnown(peer.getPeerId())) {
                users.add(new ApiUserOutPeer(peer.getPeerId(), 0));
            }
        }
        return users.isEmpty() ? Promise.success(null) : loadRequiredPeersForce(users, new ArrayList<>());
    }

    /**
     * Loads the users again, known or not.
     */
    public Promise<Void> loadRequiredPeersForce(List<ApiUserOutPeer> users, List<ApiGroupOutPeer> groups) {
        return context.getActorApi().request(new RequestGetReferencedEntitites(users, groups)).map(r -> {
            context.getUsersModule().onUsers(r.getUsers());
            context.getGroupsModule().onGroups(r.getGroups());
            return null;
        });
    }

    private void onDifference(ResponseGetDifference difference) {
        context.getUsersModule().onUsers(difference.getUsers());
        context.getGroupsModule().onGroups(difference.getGroups());
        for (ApiUpdateContainer container : difference.getUpdates()) {
            Update update;
            try {
                update = parser.read(container.getUpdateHeader(), container.getUpdate());
            } catch (IOException e) {
                Log.d(TAG, "Skipped update: " + e.getMessage());
                continue;
            }
            context.onUpdate(update);
        }
        preferences.putInt("updates_seq", difference.getSeq());
        preferences.putString("updates_state", Base64Utils.toBase64(difference.getState()));
        synchronized (this) {
            isLoading = false;
            if (difference.needMore() || loadAgain) {
                loadAgain = false;
                loadDifference();
            }
        }
    }
}
