/*
 * The base class of every transport frame. toByteArray writes the header byte and then the
 * subclass body. The reading constructor checks that the first byte matches getHeader, then hands
 * the stream to readBody. getHeader is called before subclass construction finishes, so it must
 * return a constant.
 */
package im.actor.core.network.mtp.entity;

import im.actor.runtime.bser.DataInput;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;

/**
 * A transport frame: one header byte, then the body that the subclass reads and writes.
 */
public abstract class ProtoStruct {

    protected ProtoStruct() {
    }

    protected ProtoStruct(DataInput stream) throws IOException {
        int header = stream.readByte();
        if (header != getHeader()) {
            // A stream that starts with another frame's header fails here instead of being read as
            // the wrong type.
            throw new IOException("Frame header " + header + " is not " + getHeader());
        }
        readBody(stream);
    }

    protected abstract byte getHeader();

    protected abstract void writeBody(DataOutput bs) throws IOException;

    protected abstract void readBody(DataInput bs) throws IOException;

    public byte[] toByteArray() throws IOException {
        DataOutput outputStream = new DataOutput();
        outputStream.writeByte(getHeader());
        writeBody(outputStream);
        return outputStream.toByteArray();
    }
}
