/*
 * Holds one reaction code in field 2 with the ids of the users who chose it as repeated integers
 * in field 1. serialize requires a code and writes the user list as given; fields unknown to this
 * class are kept from parse and written back after the known ones.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;
import java.util.List;

/**
 * The users that reacted to a message with one code.
 */
public class ApiMessageReaction extends BserObject {

    private List<Integer> users;
    private String code;

    public ApiMessageReaction(List<Integer> users, String code) {
        this.users = users;
        this.code = code;
    }

    public ApiMessageReaction() {

    }

    public List<Integer> getUsers() {
        return this.users;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The ids are read as a repeated integer field, the same form writeRepeatedInt produces in
        // serialize.
        this.users = values.getRepeatedInt(1);
        this.code = values.getString(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedInt(1, this.users);
        // A null code fails with IOException, after the user list has been written.
        if (this.code == null) {
            throw new IOException();
        }
        writer.writeString(2, this.code);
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
        String res = "struct MessageReaction{";
        res += "users=" + this.users;
        res += ", code=" + this.code;
        res += "}";
        return res;
    }
}
