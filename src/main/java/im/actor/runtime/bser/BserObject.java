package im.actor.runtime.bser;

import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * A struct in Bser form. The fields that parse does not read are kept as unmapped objects, so that
 * serialize can write them back.
 */
public abstract class BserObject {

    private SparseArray<Object> unmappedObjects;

    public abstract void parse(BserValues values) throws IOException;

    public abstract void serialize(BserWriter writer) throws IOException;

    public byte[] toByteArray() {
        DataOutput outputStream = new DataOutput();
        try {
            serialize(new BserWriter(outputStream));
        } catch (IOException e) {
            throw new RuntimeException("Unable to serialize " + getClass().getSimpleName(), e);
        }
        return outputStream.toByteArray();
    }

    public SparseArray<Object> getUnmappedObjects() {
        return unmappedObjects;
    }

    public void setUnmappedObjects(SparseArray<Object> unmappedObjects) {
        this.unmappedObjects = unmappedObjects;
    }
}
