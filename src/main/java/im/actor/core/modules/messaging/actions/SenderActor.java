/*
 * Holds one list of pending messages, which is written to the preferences after every change. A
 * SendContent is added to the list, saved, handed to the router as a new pending message and then
 * requested from the server. The outcome goes to the router as sent or failed, and to this actor
 * as a Done, which removes the message from the list and saves again. Resend requests every kept
 * message again. SendContent may arrive as a plain message or as an ask, whose promise is the
 * router's answer.
 */
package im.actor.core.modules.messaging.actions;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.core.modules.messaging.actions.entity.PendingMessage;
import im.actor.core.modules.messaging.actions.entity.PendingMessagesStorage;
import im.actor.core.modules.messaging.router.RouterActor;
import im.actor.core.modules.messaging.router.entity.RouterNewPendingMessage;
import im.actor.runtime.Log;
import im.actor.runtime.actors.Actor;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.crypto.Base64Utils;
import im.actor.runtime.promise.Promise;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends the messages written here. Each one is kept (in the preferences) until the server
 * answers, so that what was not sent when the app stopped is sent on the next start; the router
 * shows it at once as pending, then as sent (with the server's date) or as failed.
 */
public class SenderActor extends Actor {

    private static final String TAG = "SenderActor";
    private static final String KEY = "pending_messages";

    private final ModuleContext context;
    /**
     * Set in preStart; the messages not yet answered by the server.
     */
    private PendingMessagesStorage storage;

    public SenderActor(ModuleContext context) {
        this.context = context;
    }

    @Override
    public void preStart() {
        // Starts empty, so a missing or unreadable saved value leaves nothing to resend.
        storage = new PendingMessagesStorage();
        String saved = context.getPreferences().getString(KEY);
        if (saved != null) {
            try {
                storage = PendingMessagesStorage.fromBytes(Base64Utils.fromBase64(saved));
            } catch (IOException e) {
                Log.d(TAG, "Broken pending messages: " + e);
            }
        }
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof Resend) {
            // Each kept message is requested again over a copy of the list, and it stays kept
            // until its Done arrives.
            for (PendingMessage pending : new ArrayList<>(storage.getPendingMessages())) {
                perform(pending);
            }
        } else if (message instanceof SendContent) {
            send((SendContent) message);
        } else if (message instanceof Done) {
            Done m = (Done) message;
            // Reached after success and after failure alike, so a message that failed is not kept
            // for a later Resend.
            storage.removePendingMessage(m.peer, m.rid);
            save();
        }
    }

    @Override
    public Promise<?> onAsk(Object message) throws Exception {
        // Only SendContent has an answer; other asks go to the base class.
        return message instanceof SendContent ? send((SendContent) message) : super.onAsk(message);
    }

    /**
     * Keeps the message as pending and sends it; the promise completes once its conversation holds it.
     */
    private Promise<Void> send(SendContent m) {
        PendingMessage pending = new PendingMessage(m.peer, m.rid, m.content, m.quote, m.parentId, m.ext,
                m.forcePublic, m.isOneWay, m.receiverUserId, System.currentTimeMillis());
        // Kept and saved before the request, so a stop before the answer leaves the message to be
        // sent on the next start.
        storage.getPendingMessages().add(pending);
        save();
        // The router is asked before the request is made, and the returned promise is this ask's
        // promise, not the server's.
        Promise<Void> shown = context.getMessagesModule().getRouter().ask(new RouterNewPendingMessage(m.peer, pending));
        perform(pending);
        return shown;
    }

    private void perform(PendingMessage pending) {
        Peer peer = pending.getPeer();
        MessagesModule module = context.getMessagesModule();
        // The quote travels inside the ext map that MessagesModule.withQuote builds.
        context.getActorApi().request(new RequestSendMessage(module.buildOutPeer(peer), pending.getRid(),
                        pending.getContent().getContentContainer().getMessage(), pending.getParentId(),
                        MessagesModule.withQuote(pending.getExt(), pending.getQuote())))
                .then(r -> {
                    // The router gets the server's date for the sent message.
                    module.getRouter().send(new RouterActor.MessageSent(peer, pending.getRid(), r.getDate()));
                    self().send(new Done(peer, pending.getRid()));
                })
                .failure(e -> {
                    Log.d(TAG, "Not sent: " + e);
                    // Any failure marks the message as failed in the router.
                    module.getRouter().send(new RouterActor.MessageError(peer, pending.getRid()));
                    self().send(new Done(peer, pending.getRid()));
                });
    }

    private void save() {
        context.getPreferences().putString(KEY, Base64Utils.toBase64(storage.toByteArray()));
    }

    /**
     * A message to send, with its random id; quote, parentId, ext and the options may be null.
     */
    public static class SendContent implements AskMessage<Void> {
        private final Peer peer;
        private final long rid;
        private final AbsContent content;
        private final MessageQuote quote;
        private final Long parentId;
        private final ApiMapValue ext;
        private final Boolean forcePublic;
        private final Boolean isOneWay;
        private final Integer receiverUserId;

        public SendContent(Peer peer, long rid, AbsContent content, MessageQuote quote, Long parentId, ApiMapValue ext,
                           Boolean forcePublic, Boolean isOneWay, Integer receiverUserId) {
            this.peer = peer;
            this.rid = rid;
            this.content = content;
            this.quote = quote;
            this.parentId = parentId;
            this.ext = ext;
            this.forcePublic = forcePublic;
            this.isOneWay = isOneWay;
            this.receiverUserId = receiverUserId;
        }
    }

    /**
     * Sends what was kept from before (the account is signed in).
     */
    public static class Resend {
    }

    /**
     * Outcome of a send, holding the peer and rid that find the kept message.
     */
    private static class Done {
        private final Peer peer;
        private final long rid;

        private Done(Peer peer, long rid) {
            this.peer = peer;
            this.rid = rid;
        }
    }
}
