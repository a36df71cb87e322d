/*
 * Ask message that pairs a peer with a new pending message and is answered with Void; it also
 * implements RouterMessageOnlyActive, and both fields are set only in the constructor.
 */
package im.actor.core.modules.messaging.router.entity;

import im.actor.core.entity.Peer;
import im.actor.core.modules.messaging.actions.entity.PendingMessage;
import im.actor.runtime.actors.ask.AskMessage;

public class RouterNewPendingMessage implements AskMessage<im.actor.runtime.actors.messages.Void>, RouterMessageOnlyActive {

    private Peer peer;
    private PendingMessage message;

    public RouterNewPendingMessage(Peer peer, PendingMessage message) {
        this.peer = peer;
        this.message = message;
    }

    public PendingMessage getMessage() {
        return message;
    }

    public Peer getPeer() {
        return peer;
    }
}
