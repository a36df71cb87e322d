/*
 * Immutable request carrying a peer, a pending message and a counter to an actor. Because it is an
 * AskMessage of Void, the asker's reply carries no value, only the ask's completion.
 */
package im.actor.core.modules.messaging.dialogs.entity;

import im.actor.core.entity.Peer;
import im.actor.core.modules.messaging.actions.entity.PendingMessage;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;

public class InPendingMessage implements AskMessage<Void> {

    private Peer peer;
    private PendingMessage message;
    /**
     * Stored as given, with no range check here.
     */
    private int counter;

    public InPendingMessage(Peer peer, PendingMessage message, int counter) {
        this.peer = peer;
        this.message = message;
        this.counter = counter;
    }

    public int getCounter() {
        return counter;
    }

    public PendingMessage getMessage() {
        return message;
    }

    public Peer getPeer() {
        return peer;
    }
}
