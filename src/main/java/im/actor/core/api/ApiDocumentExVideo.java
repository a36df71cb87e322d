/*
 * Describes the video kind of a document extension: width, height and duration as Bser int fields
 * 1 to 3, tagged with header 2 so that ApiDocumentEx.fromBytes builds this class for container key
 * 2. Fields past 3 are kept as unmapped objects on parse and written back after field 3 on
 * serialize.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiDocumentExVideo extends ApiDocumentEx {

    private int w;
    private int h;
    private int duration;

    public ApiDocumentExVideo(int w, int h, int duration) {
        this.w = w;
        this.h = h;
        this.duration = duration;
    }

    public ApiDocumentExVideo() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.w = values.getInt(1);
        this.h = values.getInt(2);
        // Duration is field 3 here but field 1 in ApiDocumentExVoice; the field numbers count only
        // within each kind's own bytes.
        this.duration = values.getInt(3);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.w);
        writer.writeInt(2, this.h);
        writer.writeInt(3, this.duration);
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
        String res = "struct DocumentExVideo{";
        res += "w=" + this.w;
        res += ", h=" + this.h;
        res += ", duration=" + this.duration;
        res += "}";
        return res;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getH() {
        return this.h;
    }

    @Override
    public int getHeader() {
        // Matches case 2 of ApiDocumentEx.fromBytes. If only one side changes, videos decode as
        // another kind, or as null.
        return 2;
    }

    public int getW() {
        return this.w;
    }
}
