/*
 * Wraps a single boolean result stored as Bser field 1. parse and serialize mirror each other, and
 * fromBytes builds an instance from encoded bytes.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseBool extends Response {

    public static final int HEADER = 0xd1;
    public static ResponseBool fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseBool(), data);
    }

    private boolean value;

    public ResponseBool(boolean value) {
        this.value = value;
    }

    public ResponseBool() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.value = values.getBool(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A primitive boolean cannot be null, so no check is needed, and an instance made with the
        // no-arg constructor writes false.
        writer.writeBool(1, this.value);
    }

    @Override
    public String toString() {
        String res = "response Bool{";
        res += "value=" + this.value;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    /**
     * The accessor is value() rather than a bean-style getter, so this annotation is what makes
     * Jackson expose it as the JSON property value.
     */
    @JsonProperty("value")
    public boolean value() {
        return this.value;
    }
}
