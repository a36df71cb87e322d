/*
 * Carries a reply with a single text payload under Bser field 1. fromBytes fills an empty instance
 * through parse, and serialize writes the payload back, so both sides must agree on field number
 * 1.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseStartMeet extends Response {

    public static ResponseStartMeet fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseStartMeet(), data);
    }

    public static final int HEADER = 0xa260;
    private String meetData;

    public ResponseStartMeet(String meetData) {
        this.meetData = meetData;
    }

    public ResponseStartMeet() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.meetData = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The payload is mandatory on output; a null value raises an IOException with no message
        // instead of writing an empty field.
        if (this.meetData == null) {
            throw new IOException();
        }
        writer.writeString(1, this.meetData);
    }

    public int getHeaderKey() {
        return HEADER;
    }

    public String getMeetData() {
        return this.meetData;
    }

    public String toString() {
        String res = "tuple StartMeet{";
        res += "}";
        return res;
    }
}
