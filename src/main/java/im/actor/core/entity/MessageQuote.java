/*
 * Holds the reference a reply or a forward keeps to an earlier message, and stores it as a Bser
 * record. Fields 1 to 5 hold the peer's unique id, rid, sender id, name and text. fromBytes fills
 * an empty instance through parse, and serialize writes the same field numbers back, so the two
 * must change together.
 */
package im.actor.core.entity;

import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The message a message answers or forwards: its peer, rid, sender and the sender's name. A reply
 * also carries the quoted text; a quote without text is a forward.
 */
public class MessageQuote extends BserObject {

    /**
     * The private no-argument constructor gives parse an empty object to fill, and a read failure
     * comes back as the declared IOException.
     */
    public static MessageQuote fromBytes(byte[] data) throws IOException {
        return Bser.parse(new MessageQuote(), data);
    }

    private Peer peer;
    private long rid;
    private int senderId;
    private String name;
    private String text;

    public MessageQuote(Peer peer, long rid, int senderId, String name, String text) {
        this.peer = peer;
        this.rid = rid;
        this.senderId = senderId;
        this.name = name;
        this.text = text;
    }

    private MessageQuote() {
    }

    public Peer getPeer() {
        return peer;
    }

    public long getRid() {
        return rid;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * Only a null text marks a forward, so a reply whose text is an empty string still counts as a
     * reply.
     */
    public boolean isForward() {
        return text == null;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The peer is stored as its packed unique id, so Peer.fromUniqueId must stay the inverse
        // of Peer.getUniqueId.
        peer = Peer.fromUniqueId(values.getLong(1));
        rid = values.getLong(2);
        senderId = values.getInt(3);
        // Fields 4 and 5 are optional because serialize skips them when null, so an absent text
        // must read back as null for a forward to stay a forward after a round trip.
        name = values.optString(4);
        text = values.optString(5);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A peer is required here, while the name and text below are written only when present.
        writer.writeLong(1, peer.getUniqueId());
        writer.writeLong(2, rid);
        writer.writeInt(3, senderId);
        if (name != null) {
            writer.writeString(4, name);
        }
        if (text != null) {
            writer.writeString(5, text);
        }
    }
}
