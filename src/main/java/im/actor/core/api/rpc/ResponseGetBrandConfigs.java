/*
 * Holds one configuration string, jsConfig, returned by a brand-configs request and stored as Bser
 * field 1. fromBytes gives an empty instance to Bser.parse, which fills it through parse, and
 * serialize writes the string back. The text is passed through as it is; nothing here parses or
 * checks its content.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseGetBrandConfigs extends Response {

    public static final int HEADER = 0xd90;
    public static ResponseGetBrandConfigs fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetBrandConfigs(), data);
    }

    private String jsConfig;

    public ResponseGetBrandConfigs(String jsConfig) {
        this.jsConfig = jsConfig;
    }

    public ResponseGetBrandConfigs() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.jsConfig = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null jsConfig stops serialization with a bare IOException before anything is written.
        if (this.jsConfig == null) {
            throw new IOException();
        }
        writer.writeString(1, this.jsConfig);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getJsConfig() {
        return jsConfig;
    }

    @Override
    public String toString() {
        String res = "tuple GetBrandConfigs{}";
        return res;
    }
}
