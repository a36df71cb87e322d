/*
 * Carries the server's answer to one request. writeBody writes the request id, response header key
 * and encoded body, and readBody reads them in the same order. ActorApi finds the pending call by
 * getRequestId and asks the parser for the class that getResponseHeader names.
 */
package im.actor.core.network.mtp.entity;

import im.actor.runtime.bser.DataInput;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;

/**
 * Frame 0x04 from the server: the answer to the request with requestId, by its HEADER key and
 * encoded body.
 */
public class MTRpcResponse extends ProtoStruct {

    public static final byte HEADER = 0x04;

    /**
     * No initializers: ProtoStruct's constructor fills these through readBody before subclass
     * initializers would run.
     */
    private long requestId;
    private int responseHeader;
    private byte[] payload;

    public MTRpcResponse(DataInput stream) throws IOException {
        super(stream);
    }

    public MTRpcResponse(long requestId, int responseHeader, byte[] payload) {
        this.requestId = requestId;
        this.responseHeader = responseHeader;
        this.payload = payload;
    }

    @Override
    protected void writeBody(DataOutput bs) throws IOException {
        // The request id is a fixed 8-byte long, and the header key is a varint narrowed to int
        // when read back.
        bs.writeLong(requestId);
        bs.writeVarInt(responseHeader);
        bs.writeProtoBytes(payload, 0, payload.length);
    }

    @Override
    protected void readBody(DataInput bs) throws IOException {
        requestId = bs.readLong();
        responseHeader = (int) bs.readVarInt();
        payload = bs.readProtoBytes();
    }

    @Override
    protected byte getHeader() {
        return HEADER;
    }

    public long getRequestId() {
        return requestId;
    }

    public int getResponseHeader() {
        return responseHeader;
    }

    public byte[] getPayload() {
        return payload;
    }
}
