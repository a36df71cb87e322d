/*
 * Service message body: field 1 holds the required text, and field 2, when present, holds the
 * event wrapped by ApiServiceEx.buildContainer. parse unwraps that event again with
 * ApiServiceEx.fromBytes.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A message that reports an event. text describes it for clients that do not know ext.
 */
public class ApiServiceMessage extends ApiMessage {

    private String text;
    private ApiServiceEx ext;

    public ApiServiceMessage(String text, ApiServiceEx ext) {
        this.text = text;
        this.ext = ext;
    }

    public ApiServiceMessage() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.text = values.getString(1);
        // Field 2 is optional. When it is absent, ext stays null. When it is present, its header
        // must be one that ApiServiceEx.fromBytes knows, or parsing fails with that method's
        // IOException.
        if (values.optBytes(2) != null) {
            this.ext = ApiServiceEx.fromBytes(values.getBytes(2));
        }
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.text == null) {
            throw new IOException();
        }
        writer.writeString(1, this.text);
        // The event is written as a nested container of header plus bytes, so the reader can tell
        // which event kind follows.
        if (this.ext != null) {
            writer.writeBytes(2, this.ext.buildContainer());
        }
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct ServiceMessage{";
        res += "text=" + this.text;
        res += ", ext=" + this.ext;
        res += "}";
        return res;
    }

    public ApiServiceEx getExt() {
        return this.ext;
    }

    /**
     * Header 2 marks service content; the message kinds shown use distinct headers 1, 2 and 4.
     */
    @Override
    public int getHeader() {
        return 2;
    }

    public String getText() {
        return this.text;
    }
}
