package im.actor.core.modules.notifications;

import im.actor.core.entity.Group;
import im.actor.core.entity.Notification;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.notifications.entity.PendingNotification;
import im.actor.core.modules.notifications.entity.PendingStorage;
import im.actor.core.providers.NotificationProvider;
import im.actor.core.viewmodel.GroupVM;
import im.actor.runtime.Log;
import im.actor.runtime.mvvm.MVVMCollection;
import im.actor.runtime.storage.PreferencesStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The messages that the platform's push announced and that are not read yet, kept in the
 * preferences, shown by the configuration's notification provider one notification a conversation.
 * The provider loads avatars blocking, so it is called on the module's own thread. The notification
 * of a group that is not known here yet waits until the group comes (the tap opens it by its type).
 */
public class NotificationsModule {

    private static final String KEY_PENDING = "notifications.pending";
    private static final int LIMIT = 20;

    private final PreferencesStorage preferences;
    private final NotificationProvider provider;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MVVMCollection<Group, GroupVM> groups;
    private final Set<Integer> waiting = ConcurrentHashMap.newKeySet();
    private PendingStorage pending;

    public NotificationsModule(ModuleContext context) {
        this.preferences = context.getPreferences();
        this.provider = context.getConfiguration().getNotificationProvider();
        this.groups = context.getGroupsModule().groups();
        groups.addListener(new MVVMCollection.MVVMCollectionListener<Group>() {
            @Override
            public void onChanged(List<Group> items) {
                for (Group g : items) {
                    if (waiting.remove(g.getGroupId())) {
                        executor.execute(() -> provider.onPushNotification(topNotifications()));
                    }
                }
            }
        });
        String data = preferences.getString(KEY_PENDING);
        pending = new PendingStorage(LIMIT);
        if (data != null) {
            try {
                pending = PendingStorage.fromBytes(Base64.getDecoder().decode(data), LIMIT);
            } catch (IOException e) {
                Log.d("NotificationsModule", "stored notifications dropped: " + e);
            }
        }
    }

    /**
     * A message arrived while the app was in the background: it joins its conversation's
     * notification, or takes the place of the same message there once edited.
     */
    public void onInMessage(PendingNotification notification) {
        executor.execute(() -> {
            List<PendingNotification> added = new ArrayList<>();
            added.add(notification);
            NotificationsQueue<PendingNotification> queue = pending.getNotifications();
            queue.replaceAll(n -> n.getPeer().equals(notification.getPeer()) && n.getRId() == notification.getRId()
                    ? notification : n);
            if (!queue.contains(notification)) {
                queue.addAllChain(added);
            }
            save();
            provider.onPushNotification(topNotifications());
        });
    }

    /**
     * Messages of the peer were deleted: they leave its notification, which is hidden when none is
     * left. A silent delete only updates the stored messages.
     */
    public void onDeleteMessage(Peer peer, long[] rids, boolean silent) {
        executor.execute(() -> {
            Iterator<PendingNotification> it = pending.getNotifications().iterator();
            while (it.hasNext()) {
                PendingNotification n = it.next();
                for (long rid : rids) {
                    if (n.getPeer().equals(peer) && n.getRId() == rid) {
                        it.remove();
                        break;
                    }
                }
            }
            save();
            if (silent) {
                return;
            }
            List<Notification> top = topNotifications();
            boolean left = false;
            for (Notification n : top) {
                left |= n.getPeer().equals(peer);
            }
            if (!left) {
                provider.hideNotification(peer);
            }
            provider.onUpdateNotification(top);
        });
    }

    /**
     * The chat was read up to the date: its messages up to it leave its notification, as deleted
     * ones do.
     */
    public void onRead(Peer peer, long date) {
        executor.execute(() -> {
            long[] rids = pending.getNotifications().stream()
                    .filter(n -> n.getPeer().equals(peer) && n.getDate() <= date).mapToLong(PendingNotification::getRId).toArray();
            if (rids.length > 0) {
                onDeleteMessage(peer, rids, false);
            }
        });
    }

    /**
     * The notifications of the conversations, but those of groups not known yet.
     */
    private List<Notification> topNotifications() {
        Map<Peer, List<PendingNotification>> byPeer = new LinkedHashMap<>();
        for (PendingNotification n : pending.getNotifications()) {
            List<PendingNotification> messages = byPeer.get(n.getPeer());
            if (messages == null) {
                messages = new ArrayList<>();
                byPeer.put(n.getPeer(), messages);
            }
            messages.add(n);
        }
        List<Notification> res = new ArrayList<>();
        for (Map.Entry<Peer, List<PendingNotification>> e : byPeer.entrySet()) {
            Peer peer = e.getKey();
            if (peer.getPeerType() == PeerType.GROUP && groups.getOrNull(peer.getPeerId()) == null) {
                waiting.add(peer.getPeerId());
            } else {
                res.add(new Notification(peer, e.getValue()));
            }
        }
        return res;
    }

    private void save() {
        preferences.putString(KEY_PENDING, Base64.getEncoder().encodeToString(pending.toByteArray()));
    }
}
