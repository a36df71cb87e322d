/*
 * Wraps an opaque byte payload as a protocol structure tagged with header byte 0x05. writeBody and
 * readBody move the payload to and from the stream as proto bytes, and getPayload returns the same
 * array.
 */
package im.actor.core.network.mtp.entity;

import im.actor.runtime.bser.DataInput;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;

public class MTPush extends ProtoStruct {

    public static final byte HEADER = 0x05;

    private byte[] payload;

    public MTPush(DataInput stream) throws IOException {
        super(stream);
    }

    public MTPush(byte[] payload) {
        this.payload = payload;
    }

    @Override
    protected void writeBody(DataOutput bs) throws IOException {
        // The payload must be non-null here, because its length is read directly; the byte-array
        // constructor stores whatever array it is given.
        bs.writeProtoBytes(payload, 0, payload.length);
    }

    @Override
    protected void readBody(DataInput bs) throws IOException {
        payload = bs.readProtoBytes();
    }

    @Override
    protected byte getHeader() {
        return HEADER;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "UpdateBox";
    }
}
