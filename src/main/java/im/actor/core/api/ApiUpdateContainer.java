/*
 * Wraps one update as its header number, its encoded bytes and a date. Unlike the sibling structs
 * it keeps no unmapped objects: parse reads fields 1 to 3 and ignores anything else, and serialize
 * writes only those three, so extra fields are dropped on a round trip.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;

public class ApiUpdateContainer extends BserObject {

    private int updateHeader;
    private byte[] update;
    private long date;

    public ApiUpdateContainer(int updateHeader, byte[] update, long date) {
        this.updateHeader = updateHeader;
        this.update = update;
        this.date = date;
    }

    public ApiUpdateContainer() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.updateHeader = values.getInt(1);
        this.update = values.getBytes(2);
        this.date = values.getLong(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.updateHeader);
        // Only the byte array can be null here; the header and date are primitives and are always
        // written.
        if (this.update == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.update);
        writer.writeLong(3, this.date);
    }

    @Override
    public String toString() {
        String res = "struct UpdateContainer{";
        res += "updateHeader=" + this.updateHeader;
        // The payload is printed in compact form rather than in full.
        res += ", update=" + Utils.byteArrayToStringCompact(this.update);
        res += ", date=" + this.date;
        res += "}";
        return res;
    }

    public long getDate() {
        return this.date;
    }

    public byte[] getUpdate() {
        return this.update;
    }

    public int getUpdateHeader() {
        return this.updateHeader;
    }
}
