/*
 * Stores a single sort date under Bser tag 1; an instance is either built directly from a value or
 * decoded by fromBytes.
 */
package im.actor.core.modules.notifications.entity;

import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ReadState extends BserObject {

    public static ReadState fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ReadState(), data);
    }

    private long sortDate;

    /**
     * Private so that only fromBytes creates an unfilled instance, which parse then sets.
     */
    private ReadState() {

    }

    public ReadState(long sortDate) {
        this.sortDate = sortDate;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.sortDate = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.sortDate);
    }

    public long getSortDate() {
        return sortDate;
    }
}
