/*
 * Ask request pairing a peer with a top message and a counter. The Void reply type means the
 * answer carries no value. All three fields are set once in the constructor and have no setters.
 */
package im.actor.core.modules.messaging.dialogs.entity;

import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;

public class MessageArchived implements AskMessage<Void> {

    private Peer peer;
    /**
     * Kept exactly as the sender passes it; nothing here checks for null.
     */
    private Message topMessage;
    private int counter;

    public MessageArchived(Peer peer, Message topMessage, int counter) {
        this.peer = peer;
        this.topMessage = topMessage;
        this.counter = counter;
    }

    public int getCounter() {
        return counter;
    }

    public Peer getPeer() {
        return peer;
    }

    public Message getTopMessage() {
        return topMessage;
    }
}
