package im.actor.core.api;

import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.DataOutput;

import java.io.IOException;

/**
 * What kind of file a document message holds, with its dimensions or duration. It travels as a
 * container: the kind's header in field 1 and its own bytes in field 2.
 */
public abstract class ApiDocumentEx extends BserObject {

    public static ApiDocumentEx fromBytes(byte[] src) throws IOException {
        BserValues values = new BserValues(src);
        int key = values.getInt(1);
        byte[] content = values.getBytes(2);
        switch (key) {
            case 1: return Bser.parse(new ApiDocumentExPhoto(), content);
            case 2: return Bser.parse(new ApiDocumentExVideo(), content);
            case 3: return Bser.parse(new ApiDocumentExVoice(), content);
            default: return null;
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
