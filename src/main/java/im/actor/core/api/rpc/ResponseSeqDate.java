/*
 * Carries the sequence number and state array of ResponseSeq plus a long date, as fields 1, 2 and
 * 3. parse reads them in order with the required getters. serialize writes them in the same order
 * and throws IOException when the state array is null. fromBytes creates an empty instance for
 * Bser.parse to fill.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;

/**
 * The update sequence and state after the change, and the date the server gave the message.
 */
public class ResponseSeqDate extends Response {

    public static final int HEADER = 0x5c1;
    public static ResponseSeqDate fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseSeqDate(), data);
    }

    private int seq;
    private byte[] state;
    private long date;

    public ResponseSeqDate(int seq, byte[] state, long date) {
        this.seq = seq;
        this.state = state;
        this.date = date;
    }

    public ResponseSeqDate() {

    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getState() {
        return this.state;
    }

    public long getDate() {
        return this.date;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        // The date is a long read from field 3. Its unit is not fixed by this class, which only
        // stores it and echoes it back.
        this.date = values.getLong(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        // The check sits between fields 1 and 2. A null state therefore fails after seq has gone
        // to the writer and before date is written.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        writer.writeLong(3, this.date);
    }

    @Override
    public String toString() {
        String res = "tuple SeqDate{";
        res += "seq=" + this.seq;
        res += ", state=" + Utils.byteArrayToStringCompact(this.state);
        res += ", date=" + this.date;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
