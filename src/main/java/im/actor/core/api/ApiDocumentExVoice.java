/*
 * Describes the voice kind of a document extension: a single int duration as Bser field 1, tagged
 * with header 3 for ApiDocumentEx.fromBytes. Anything else in its bytes is kept as unmapped
 * objects and written back on serialize.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiDocumentExVoice extends ApiDocumentEx {

    private int duration;

    public ApiDocumentExVoice(int duration) {
        this.duration = duration;
    }

    public ApiDocumentExVoice() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.duration = values.getInt(1);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // No null check is needed because duration is a primitive int. It is always written, as 0
        // if it was never set.
        writer.writeInt(1, this.duration);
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
        String res = "struct DocumentExVoice{";
        res += "duration=" + this.duration;
        res += "}";
        return res;
    }

    public int getDuration() {
        return this.duration;
    }

    @Override
    public int getHeader() {
        // Same number as case 3 in ApiDocumentEx.fromBytes, so the two must change together.
        return 3;
    }
}
