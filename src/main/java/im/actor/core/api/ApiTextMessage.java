/*
 * Text message body: field 1 is the required text and field 2 the repeated integer field of
 * mentioned user ids. It is the message kind with header 1, and like the other bodies it keeps
 * unknown fields for re-serialization.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;
import java.util.List;

/**
 * A text message. mentions holds the ids of the users it mentions.
 */
public class ApiTextMessage extends ApiMessage {

    private String text;
    private List<Integer> mentions;

    public ApiTextMessage(String text, List<Integer> mentions) {
        this.text = text;
        this.mentions = mentions;
    }

    public ApiTextMessage() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Both fields are read in the order serialize writes them, and anything past field 2 goes
        // to the unmapped objects.
        this.text = values.getString(1);
        this.mentions = values.getRepeatedInt(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Only text is checked for null; mentions is passed straight to writeRepeatedInt.
        if (this.text == null) {
            throw new IOException();
        }
        writer.writeString(1, this.text);
        writer.writeRepeatedInt(2, this.mentions);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct TextMessage{";
        res += "text=" + this.text;
        res += ", mentions=" + this.mentions;
        res += "}";
        return res;
    }

    @Override
    public int getHeader() {
        return 1;
    }

    public List<Integer> getMentions() {
        return this.mentions;
    }

    public String getText() {
        return this.text;
    }
}
