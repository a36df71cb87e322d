package im.actor.runtime.bser;

import java.io.IOException;

/**
 * The binary format of the api structs and stored records: a sequence of fields, each a varint tag
 * (field number shifted left by 3, plus the wire type) and a value. A repeated field is the same
 * tag written once per element.
 */
public final class Bser {

    static final int TYPE_VARINT = 0;
    static final int TYPE_FIXED64 = 1;
    static final int TYPE_BYTES = 2;

    public static <T extends BserObject> T parse(T res, byte[] data) throws IOException {
        res.parse(new BserValues(data));
        return res;
    }

    private Bser() {
    }
}
