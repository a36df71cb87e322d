/*
 * Pairs a reaction code with the ids of the users who chose it, stored in Bser form with the code
 * in field 1 and the repeated user ids in field 2.
 */
package im.actor.core.entity;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.List;

/**
 * One reaction code on a message and the users who chose it.
 */
public class Reaction extends BserObject {

    private String code;
    private List<Integer> users;

    public Reaction(String code, List<Integer> users) {
        this.code = code;
        this.users = users;
    }

    /**
     * This package-private no-argument constructor exists for parse to fill; until then both
     * fields stay null.
     */
    Reaction() {
    }

    public String getCode() {
        return code;
    }

    public List<Integer> getUsers() {
        return users;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        code = values.getString(1);
        users = values.getRepeatedInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, code);
        writer.writeRepeatedInt(2, users);
    }
}
