/*
 * Carries a peer, its top message and a counter as one ask request whose Void reply holds no
 * value. Its values come only from the constructor and are read back through the getters.
 */
package im.actor.core.modules.messaging.dialogs.entity;

import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;

public class MessageDeleted implements AskMessage<Void> {

    private Peer peer;
    /**
     * Not checked for null or copied; the caller's reference is kept.
     */
    private Message topMessage;
    private int counter;

    public MessageDeleted(Peer peer, Message topMessage, int counter) {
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
