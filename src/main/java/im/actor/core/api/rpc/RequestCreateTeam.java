/*
 * Sends one required string, title, as field 1. serialize throws an IOException when it is null,
 * and parse reads it back from the same field. The empty constructor serves fromBytes.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestCreateTeam extends Request<ResponseCreateTeam> {

    public static final int HEADER = 0xa06;
    /**
     * Decodes received bytes into a new instance through parse.
     */
    public static RequestCreateTeam fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCreateTeam(), data);
    }

    private String title;

    public RequestCreateTeam(String title) {
        this.title = title;
    }

    public RequestCreateTeam() {

    }

    public String getTitle() {
        return title;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.title = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Field 1 is required, so a null title stops encoding here; an empty string passes.
        if (this.title == null) {
            throw new IOException();
        }
        writer.writeString(1, this.title);
    }

    @Override
    public String toString() {
        String res = "rpc CreateTeam{";
        res += "title=" + this.title;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
