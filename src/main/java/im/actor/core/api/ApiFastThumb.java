/*
 * Holds a preview as width, height and raw image bytes in Bser fields 1 to 3, all read as
 * required. Fields past 3 are kept as unmapped objects when parsed and written back when
 * serialized.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A small preview image of a document.
 */
public class ApiFastThumb extends BserObject {

    private int w;
    private int h;
    /**
     * The constructor stores the array it is given and getThumb returns that same array. No copy
     * is made, so a caller's changes to it show up here.
     */
    private byte[] thumb;

    public ApiFastThumb(int w, int h, byte[] thumb) {
        this.w = w;
        this.h = h;
        this.thumb = thumb;
    }

    public ApiFastThumb() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.w = values.getInt(1);
        this.h = values.getInt(2);
        this.thumb = values.getBytes(3);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.w);
        writer.writeInt(2, this.h);
        // Of the three fields, only the byte array can be null; a null throws IOException after w
        // and h have already been written.
        if (this.thumb == null) {
            throw new IOException();
        }
        writer.writeBytes(3, this.thumb);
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
        String res = "struct FastThumb{";
        res += "w=" + this.w;
        res += ", h=" + this.h;
        // The bytes go through Utils.byteArrayToStringCompact, because concatenating the array
        // directly would print only its identity.
        res += ", thumb=" + Utils.byteArrayToStringCompact(this.thumb);
        res += "}";
        return res;
    }

    public int getH() {
        return this.h;
    }

    public byte[] getThumb() {
        return this.thumb;
    }

    public int getW() {
        return this.w;
    }
}
