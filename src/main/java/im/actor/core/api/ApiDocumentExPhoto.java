/*
 * Describes the photo kind of a document extension: width and height as Bser fields 1 and 2,
 * tagged with header 1 so that ApiDocumentEx.fromBytes builds this class for container key 1. Any
 * other fields in its bytes survive a parse-then-serialize round trip as unmapped objects.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiDocumentExPhoto extends ApiDocumentEx {

    private int w;
    private int h;

    public ApiDocumentExPhoto(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public ApiDocumentExPhoto() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.w = values.getInt(1);
        this.h = values.getInt(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.w);
        writer.writeInt(2, this.h);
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
        String res = "struct DocumentExPhoto{";
        res += "w=" + this.w;
        res += ", h=" + this.h;
        res += "}";
        return res;
    }

    public int getH() {
        return this.h;
    }

    @Override
    public int getHeader() {
        // Must stay equal to case 1 in ApiDocumentEx.fromBytes, because buildContainer writes this
        // value as field 1 of the container that fromBytes switches on.
        return 1;
    }

    public int getW() {
        return this.w;
    }
}
