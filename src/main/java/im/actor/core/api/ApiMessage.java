/*
 * Base for message contents that can be read back without knowing their kind in advance. fromBytes
 * reads a container, takes the header from field 1 and parses the bytes in field 2 into the
 * matching subclass; buildContainer does the reverse with the subclass's getHeader and its own
 * encoding. Each subclass's header must match its case here for a written container to read back
 * as the same kind.
 */
package im.actor.core.api;

import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;

/**
 * The content of a message, of one of several kinds. It travels as a container: the kind's header
 * in field 1 and the content's own bytes in field 2.
 */
public abstract class ApiMessage extends BserObject {

    public static ApiMessage fromBytes(byte[] src) throws IOException {
        BserValues values = new BserValues(src);
        int key = values.getInt(1);
        byte[] content = values.getBytes(2);
        // Header 6, for example, builds an ApiJsonMessage; any header outside 1 to 6 throws
        // IOException.
        switch (key) {
            case 1: return Bser.parse(new ApiTextMessage(), content);
            case 2: return Bser.parse(new ApiServiceMessage(), content);
            case 3: return Bser.parse(new ApiDocumentMessage(), content);
            case 4: return Bser.parse(new ApiStickerMessage(), content);
            case 5: return Bser.parse(new ApiUnsupportedMessage(), content);
            case 6: return Bser.parse(new ApiJsonMessage(), content);
            default: throw new IOException("Unknown message #" + key);
        }
    }

    public abstract int getHeader();

    public byte[] buildContainer() throws IOException {
        DataOutput res = new DataOutput();
        BserWriter writer = new BserWriter(res);
        writer.writeInt(1, getHeader());
        // toByteArray encodes the subclass alone, which is then wrapped with its header.
        writer.writeBytes(2, toByteArray());
        return res.toByteArray();
    }
}
