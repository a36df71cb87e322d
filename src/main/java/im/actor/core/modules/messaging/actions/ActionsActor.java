/*
 * Keeps three maps from peer to the random ids still waiting on the server: one for deletes, one
 * for archives and one for unarchives. All three are written to the preferences after each change.
 * An Action updates the maps, saves them and sends a request for its own rids. When that request
 * ends, a Done sent to this actor removes exactly those rids, and an entry that becomes empty is
 * dropped. Resend requests each kept entry again in full, and preStart reloads the maps saved
 * earlier.
 */
package im.actor.core.modules.messaging.actions;

import im.actor.core.api.rpc.RequestArchiveMessages;
import im.actor.core.api.rpc.RequestDeleteMessage;
import im.actor.core.entity.Peer;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.messaging.actions.entity.Archive;
import im.actor.core.modules.messaging.actions.entity.ArchiveStorage;
import im.actor.core.modules.messaging.actions.entity.Delete;
import im.actor.core.modules.messaging.actions.entity.DeleteStorage;
import im.actor.core.modules.messaging.actions.entity.Unarchive;
import im.actor.core.modules.messaging.actions.entity.UnarchiveStorage;
import im.actor.runtime.Log;
import im.actor.runtime.actors.Actor;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.crypto.Base64Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells the server of the messages deleted, archived or taken out of the archive here (the
 * router has changed them here already). What the server has not confirmed is kept in the
 * preferences, one entry a conversation, and sent again on the next start.
 */
public class ActionsActor extends Actor {

    private static final String TAG = "ActionsActor";

    private final ModuleContext context;
    /**
     * Defaults used when nothing was saved or the saved value cannot be read.
     */
    private DeleteStorage deletes = new DeleteStorage();
    private ArchiveStorage archives = new ArchiveStorage();
    private UnarchiveStorage unarchives = new UnarchiveStorage();

    public ActionsActor(ModuleContext context) {
        this.context = context;
    }

    @Override
    public void preStart() {
        // Each map is read on its own, so a broken value for one leaves only that map empty and
        // the others still load.
        try {
            String d = context.getPreferences().getString("pending_deletes");
            deletes = d != null ? DeleteStorage.fromBytes(Base64Utils.fromBase64(d)) : deletes;
        } catch (IOException e) {
            Log.d(TAG, "Broken pending actions: " + e);
        }
        try {
            String a = context.getPreferences().getString("pending_archives");
            archives = a != null ? ArchiveStorage.fromBytes(Base64Utils.fromBase64(a)) : archives;
        } catch (IOException e) {
            Log.d(TAG, "Broken pending actions: " + e);
        }
        try {
            String u = context.getPreferences().getString("pending_unarchives");
            unarchives = u != null ? UnarchiveStorage.fromBytes(Base64Utils.fromBase64(u)) : unarchives;
        } catch (IOException e) {
            Log.d(TAG, "Broken pending actions: " + e);
        }
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof Resend) {
            resend();
        } else if (message instanceof Action) {
            onAction((Action) message);
        } else if (message instanceof Done) {
            onDone((Done) message);
        }
    }

    private void resend() {
        // Each entry's full list is requested again, and it stays kept until the Done of one of
        // these requests removes its rids.
        for (Delete d : deletes.getPendingDeletions().values()) {
            perform(d.getPeer(), d.getRids(), null);
        }
        for (Archive a : archives.getPendingArchives().values()) {
            perform(a.getPeer(), a.getRids(), true);
        }
        for (Unarchive u : unarchives.getPendingUnarchives().values()) {
            perform(u.getPeer(), u.getRids(), false);
        }
    }

    private void onAction(Action m) {
        // The long array is boxed into a list, which is both merged into the kept entry and sent.
        List<Long> rids = new ArrayList<>();
        for (long rid : m.rids) {
            rids.add(rid);
        }
        // A null flag means delete; true and false go to the archive and unarchive maps.
        if (m.archived == null) {
            Delete old = deletes.getPendingDeletions().get(m.peer);
            // Merged with what is already pending for this peer, without duplicates, and stored as
            // a new Delete.
            deletes.getPendingDeletions().put(m.peer, new Delete(m.peer, merge(old != null ? old.getRids() : null, rids)));
        } else if (m.archived) {
            Unarchive u = unarchives.getPendingUnarchives().get(m.peer);
            // Archiving cancels a still-pending unarchive of the same rids, so a later resend does
            // not send both changes for one message. removeAll changes the stored Unarchive's list
            // in place, and the entry goes once it is empty.
            if (u != null && u.getRids().removeAll(rids) && u.getRids().isEmpty()) {
                unarchives.getPendingUnarchives().remove(m.peer);
            }
            Archive old = archives.getPendingArchives().get(m.peer);
            archives.getPendingArchives().put(m.peer, new Archive(m.peer, merge(old != null ? old.getRids() : null, rids)));
        } else {
            Archive a = archives.getPendingArchives().get(m.peer);
            // The same cancelling, the other way round: taking messages out of the archive drops
            // them from the pending archives.
            if (a != null && a.getRids().removeAll(rids) && a.getRids().isEmpty()) {
                archives.getPendingArchives().remove(m.peer);
            }
            Unarchive old = unarchives.getPendingUnarchives().get(m.peer);
            unarchives.getPendingUnarchives().put(m.peer, new Unarchive(m.peer, merge(old != null ? old.getRids() : null, rids)));
        }
        // Saved before the request, so the action survives a stop that comes before the server
        // answers.
        save();
        // Only this action's rids are sent, not the merged list. For example, pending archives [1,
        // 2] and an archive of [2, 3] keep [1, 2, 3] but request only [2, 3], and that request's
        // Done leaves [1].
        perform(m.peer, rids, m.archived);
    }

    private void onDone(Done m) {
        // The flag picks the map the action was kept in. An entry is removed only when this Done
        // took rids out of it and left it empty.
        if (m.archived == null) {
            Delete d = deletes.getPendingDeletions().get(m.peer);
            if (d != null && d.getRids().removeAll(m.rids) && d.getRids().isEmpty()) {
                deletes.getPendingDeletions().remove(m.peer);
            }
        } else if (m.archived) {
            Archive a = archives.getPendingArchives().get(m.peer);
            if (a != null && a.getRids().removeAll(m.rids) && a.getRids().isEmpty()) {
                archives.getPendingArchives().remove(m.peer);
            }
        } else {
            Unarchive u = unarchives.getPendingUnarchives().get(m.peer);
            if (u != null && u.getRids().removeAll(m.rids) && u.getRids().isEmpty()) {
                unarchives.getPendingUnarchives().remove(m.peer);
            }
        }
        save();
    }

    /**
     * Asks the server; a refusal (the messages are gone there, say) ends the action as well as
     * its success, and only a lost connection, which the api retries, keeps it waiting.
     */
    private void perform(Peer peer, List<Long> rids, Boolean archived) {
        // Copied at the call so that the Done lists exactly the rids this request carried, even if
        // the kept list changes later.
        List<Long> sent = new ArrayList<>(rids);
        (archived == null
                ? context.getActorApi().request(new RequestDeleteMessage(context.getMessagesModule().buildOutPeer(peer), sent))
                : context.getActorApi().request(new RequestArchiveMessages(context.getMessagesModule().buildOutPeer(peer), sent, archived)))
                .after((r, e) -> {
                    // Success and error both end in Done, which removes the rids. The callback
                    // only sends to self, so the maps are changed only while this actor handles a
                    // message.
                    if (e != null) {
                        Log.d(TAG, "Refused: " + e);
                    }
                    self().send(new Done(peer, sent, archived));
                });
    }

    private void save() {
        // All three maps are rewritten on every save, whichever one changed.
        put("pending_deletes", deletes);
        put("pending_archives", archives);
        put("pending_unarchives", unarchives);
    }

    private void put(String key, BserObject storage) {
        context.getPreferences().putString(key, Base64Utils.toBase64(storage.toByteArray()));
    }

    /**
     * Returns a new list and leaves both inputs unchanged: old's order is kept, then each rid not
     * yet present is added in order. For example, old [5, 7] with rids [7, 9] gives [5, 7, 9], and
     * a null old with [4, 4] gives [4].
     */
    private static List<Long> merge(List<Long> old, List<Long> rids) {
        List<Long> res = old != null ? new ArrayList<>(old) : new ArrayList<>();
        for (Long rid : rids) {
            if (!res.contains(rid)) {
                res.add(rid);
            }
        }
        return res;
    }

    /**
     * Messages deleted (archived null), archived (true) or taken out of the archive (false).
     */
    public static class Action {
        private final Peer peer;
        private final long[] rids;
        private final Boolean archived;

        public Action(Peer peer, long[] rids, Boolean archived) {
            this.peer = peer;
            this.rids = rids;
            this.archived = archived;
        }
    }

    /**
     * Sends what was kept from before (the account is signed in).
     */
    public static class Resend {
    }

    /**
     * Outcome of one request: the peer, the rids it sent, and the same flag as its Action, so that
     * onDone picks the matching map.
     */
    private static class Done {
        private final Peer peer;
        private final List<Long> rids;
        private final Boolean archived;

        private Done(Peer peer, List<Long> rids, Boolean archived) {
            this.peer = peer;
            this.rids = rids;
            this.archived = archived;
        }
    }
}
