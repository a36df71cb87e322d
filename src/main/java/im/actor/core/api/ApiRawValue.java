package im.actor.core.api;

import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;

/**
 * A value of one of several kinds. Where its kind is not fixed it travels as a container: the
 * kind's header in field 1 and the value's own bytes in field 2.
 */
public abstract class ApiRawValue extends BserObject {

    public static ApiRawValue fromBytes(byte[] src) throws IOException {
        BserValues values = new BserValues(src);
        int key = values.getInt(1);
        byte[] content = values.getBytes(2);
        switch (key) {
            case 1: return Bser.parse(new ApiStringValue(), content);
            case 2: return Bser.parse(new ApiLongValue(), content);
            case 3: return Bser.parse(new ApiBoolValue(), content);
            case 4: return Bser.parse(new ApiMapValue(), content);
            default: throw new IOException("Unknown raw value #" + key);
        }
    }

    public abstract int getHeader();

    public byte[] buildContainer() throws IOException {
        DataOutput res = new DataOutput();
        BserWriter writer = new BserWriter(res);
        writer.writeInt(1, getHeader());
        writer.writeBytes(2, toByteArray());
        return res.toByteArray();
    }
}
