/*
 * Carries one client request. writeBody writes the auth id, request id, request header key and
 * encoded body, and readBody reads them back in that order. ActorApi builds it with the auth id
 * from AuthKeyStorage, its own request counter, Request.getHeaderKey and Request.toByteArray.
 */
package im.actor.core.network.mtp.entity;

import im.actor.runtime.bser.DataInput;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;

/**
 * Frame 0x03 from the client: the sender's auth id, the request's id on this connection, and the
 * request by its HEADER key and encoded body.
 */
public class MTRpcRequest extends ProtoStruct {

    public static final byte HEADER = 0x03;

    /**
     * Fields filled by readBody carry no initializers, because ProtoStruct's constructor runs
     * readBody before subclass initializers, which would overwrite the values read.
     */
    private long authId;
    private long requestId;
    private int requestHeader;
    private byte[] payload;

    public MTRpcRequest(DataInput stream) throws IOException {
        super(stream);
    }

    public MTRpcRequest(long authId, long requestId, int requestHeader, byte[] payload) {
        this.authId = authId;
        this.requestId = requestId;
        this.requestHeader = requestHeader;
        this.payload = payload;
    }

    @Override
    protected void writeBody(DataOutput bs) throws IOException {
        // The two ids are fixed 8-byte longs, and the header key is a varint, narrowed to int on
        // reading.
        bs.writeLong(authId);
        bs.writeLong(requestId);
        bs.writeVarInt(requestHeader);
        // payload must be non-null, because its length is read here.
        bs.writeProtoBytes(payload, 0, payload.length);
    }

    @Override
    protected void readBody(DataInput bs) throws IOException {
        authId = bs.readLong();
        requestId = bs.readLong();
        requestHeader = (int) bs.readVarInt();
        payload = bs.readProtoBytes();
    }

    @Override
    protected byte getHeader() {
        return HEADER;
    }

    public long getAuthId() {
        return authId;
    }

    public long getRequestId() {
        return requestId;
    }

    public int getRequestHeader() {
        return requestHeader;
    }

    public byte[] getPayload() {
        return payload;
    }
}
