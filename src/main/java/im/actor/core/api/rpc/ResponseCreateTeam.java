/*
 * Wraps the ApiTeam returned when a team is created, stored as nested object field 1. fromBytes
 * passes an empty instance to Bser.parse, which fills it through parse. serialize writes the team
 * back and refuses to run without one.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiTeam;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseCreateTeam extends Response {

    public static final int HEADER = 0xa07;
    public static ResponseCreateTeam fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCreateTeam(), data);
    }

    private ApiTeam createdTeam;

    public ResponseCreateTeam(ApiTeam createdTeam) {
        this.createdTeam = createdTeam;
    }

    public ResponseCreateTeam() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // A fresh ApiTeam is handed in as the object that field 1 is decoded into.
        this.createdTeam = values.getObj(1, new ApiTeam());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // An instance built with the no-argument constructor and never parsed has no team, so
        // serializing it fails with an IOException that has no message.
        if (this.createdTeam == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.createdTeam);
    }

    public ApiTeam getCreatedTeam() {
        return createdTeam;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    @Override
    public String toString() {
        String res = "tuple CreateTeam{}";
        return res;
    }
}
