/*
 * Immutable ask request with a peer, a top message and a counter. Its answer is Void, so a caller
 * learns no value from it. It has the same shape as the archived and deleted requests.
 */
package im.actor.core.modules.messaging.dialogs.entity;

import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.Void;

public class MessageUnarchived implements AskMessage<Void> {

    private Peer peer;
    private Message topMessage;
    /**
     * Passed through unchanged, with no bounds enforced.
     */
    private int counter;

    public MessageUnarchived(Peer peer, Message topMessage, int counter) {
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
