package im.actor.core.modules.messaging.history;

import im.actor.core.api.ApiDialog;
import im.actor.core.api.rpc.RequestLoadDialogs;
import im.actor.core.api.rpc.ResponseLoadDialogs;
import im.actor.core.entity.Peer;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.messaging.dialogs.DialogsActor;
import im.actor.runtime.Log;
import im.actor.runtime.actors.Actor;

/**
 * Loads the chat list from the server, newest first, a page at a time, when the account starts.
 * The conductor carries how far it got (ConductorLoadProgress: pages so far of the pages
 * expected) and, at the end, ConductorLoadComplete; the first complete load is noted in the
 * preferences (dialogs_history_loaded_1), so that the start waits for it only once.
 */
public class DialogsHistoryActor extends Actor {

    private static final String TAG = "DialogsHistory";
    static final int LIMIT = 20;

    private final ModuleContext context;
    private boolean isLoading;
    private int pages;

    public DialogsHistoryActor(ModuleContext context) {
        this.context = context;
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof Start) {
            if (!isLoading) {
                isLoading = true;
                pages = 0;
                load(0);
            }
        } else if (message instanceof Loaded) {
            onLoaded(((Loaded) message).response);
        } else if (message instanceof Failed) {
            isLoading = false;
        }
    }

    private void load(long minDate) {
        context.getActorApi().request(new RequestLoadDialogs(minDate, LIMIT))
                .then(r -> self().send(new Loaded(r)))
                .failure(e -> {
                    Log.d(TAG, "Dialogs not loaded: " + e);
                    self().send(new Failed());
                });
    }

    private void onLoaded(ResponseLoadDialogs response) {
        context.getUsersModule().onUsers(response.getUsers());
        context.getGroupsModule().onGroups(response.getGroups());
        context.getMessagesModule().getDialogs().send(new DialogsActor.Loaded(response.getDialogs()));
        Peer me = Peer.user(context.getAuthModule().myUid());
        pages++;
        if (response.getDialogs().size() >= LIMIT) {
            context.getConductor().process(me, new ConductorLoadProgress(pages + 1, pages));
            long minDate = Long.MAX_VALUE;
            for (ApiDialog d : response.getDialogs()) {
                minDate = Math.min(minDate, d.getSortDate());
            }
            load(minDate);
        } else {
            isLoading = false;
            context.getPreferences().putBool("dialogs_history_loaded_1", true);
            context.getConductor().process(me, new ConductorLoadProgress(pages, pages));
            context.getConductor().process(me, new ConductorLoadComplete());
        }
    }

    public static class Start {
    }

    /**
     * The load is at value of maximum (pages of the chat list).
     */
    public static class ConductorLoadProgress {
        private final int maximum;
        private final int value;

        public ConductorLoadProgress(int maximum, int value) {
            this.maximum = maximum;
            this.value = value;
        }

        public int getMaximum() {
            return maximum;
        }

        public int getValue() {
            return value;
        }
    }

    public static class ConductorLoadComplete {
    }

    private static class Loaded {
        private final ResponseLoadDialogs response;

        private Loaded(ResponseLoadDialogs response) {
            this.response = response;
        }
    }

    private static class Failed {
    }
}
