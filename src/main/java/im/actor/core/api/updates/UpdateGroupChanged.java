/*
 * Carries one ApiGroup as a nested object in field 1 of a Bser update. parse decodes it into a
 * fresh ApiGroup through getObj. serialize writes it back with writeObject. fromBytes ties parse
 * to raw bytes through Bser.parse.
 */
package im.actor.core.api.updates;

import im.actor.core.api.ApiGroup;
import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A group was created or changed: the group as the receiving user now sees it.
 */
public class UpdateGroupChanged extends Update {

    public static final int HEADER = 0xb46;
    public static UpdateGroupChanged fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateGroupChanged(), data);
    }

    private ApiGroup group;

    public UpdateGroupChanged(ApiGroup group) {
        this.group = group;
    }

    public UpdateGroupChanged() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // A new ApiGroup is passed in as the target for the nested object, so each parse supplies
        // its own instance.
        this.group = values.getObj(1, new ApiGroup());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The group is required: a null value stops serialize with IOException before any field is
        // written.
        if (this.group == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.group);
    }

    @Override
    public String toString() {
        String res = "update GroupChanged{";
        res += "group=" + this.group;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public ApiGroup getGroup() {
        return this.group;
    }
}
