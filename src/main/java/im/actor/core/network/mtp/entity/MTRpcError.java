/*
 * Carries a server error for one request. writeBody puts the request id, code, tag and message on
 * the wire, and readBody reads them back in the same order. ProtoStruct adds the header byte and
 * calls these methods. ActorApi turns a received error into an RpcException for the pending call
 * with the same id.
 */
package im.actor.core.network.mtp.entity;

import im.actor.runtime.bser.DataInput;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Frame 0x06 from the server: the request with requestId failed with an error tag, a code and a
 * message.
 */
public class MTRpcError extends ProtoStruct {

    public static final byte HEADER = 0x06;

    /**
     * Fields set in readBody carry no initializers. ProtoStruct's constructor calls readBody
     * before this class's initializers would run, so an initializer would overwrite the values
     * just read.
     */
    private long requestId;
    private int code;
    private String tag;
    private String message;

    public MTRpcError(DataInput stream) throws IOException {
        super(stream);
    }

    public MTRpcError(long requestId, int code, String tag, String message) {
        this.requestId = requestId;
        this.code = code;
        this.tag = tag;
        this.message = message;
    }

    @Override
    protected void writeBody(DataOutput bs) throws IOException {
        bs.writeLong(requestId);
        // The code goes out as a varint, and readBody narrows it back with an int cast.
        bs.writeVarInt(code);
        // Tag and message are sent as UTF-8 byte strings, so both must be non-null here.
        byte[] t = tag.getBytes(StandardCharsets.UTF_8);
        bs.writeProtoBytes(t, 0, t.length);
        byte[] m = message.getBytes(StandardCharsets.UTF_8);
        bs.writeProtoBytes(m, 0, m.length);
    }

    @Override
    protected void readBody(DataInput bs) throws IOException {
        requestId = bs.readLong();
        // readVarInt yields a long; the cast keeps the low 32 bits.
        code = (int) bs.readVarInt();
        tag = new String(bs.readProtoBytes(), StandardCharsets.UTF_8);
        message = new String(bs.readProtoBytes(), StandardCharsets.UTF_8);
    }

    @Override
    protected byte getHeader() {
        return HEADER;
    }

    public long getRequestId() {
        return requestId;
    }

    public int getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
