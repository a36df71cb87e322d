/*
 * Carries one required string, serial, in field 1. The one-argument constructor sets it for
 * sending, and fromBytes and parse fill it on receipt. serialize refuses to encode without it, and
 * toString prints it as it is.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * serial is the serial number of the national card.
 */
public class RequestCheckPersonalInfo extends Request<ResponseCheckPersonalInfo> {

    public static final int HEADER = 0x41;
    /**
     * Builds the request from received bytes by filling a new empty instance through parse.
     */
    public static RequestCheckPersonalInfo fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestCheckPersonalInfo(), data);
    }

    private String serial;

    public RequestCheckPersonalInfo(String serial) {
        this.serial = serial;
    }

    public RequestCheckPersonalInfo() {

    }

    public String getSerial() {
        return serial;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.serial = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null serial would leave required field 1 absent, so encoding stops here with an
        // IOException instead.
        if (this.serial == null) {
            throw new IOException();
        }
        writer.writeString(1, this.serial);
    }

    @Override
    public String toString() {
        String res = "rpc CheckPersonalInfo{";
        res += "serial=" + this.serial;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
