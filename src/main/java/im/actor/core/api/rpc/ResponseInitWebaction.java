/*
 * Carries three strings from a web-action start reply, a uri, a regexp and an action hash, mapped
 * to Bser fields 1, 2 and 3. parse reads each with getString, and serialize writes them back in
 * the same order. fromBytes runs parse on a blank instance through Bser.parse, and getHeaderKey
 * reports HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseInitWebaction extends Response {

    public static ResponseInitWebaction fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseInitWebaction(), data);
    }

    public static final int HEADER = 0x75;
    private String uri;
    private String regexp;
    private String actionHash;

    public ResponseInitWebaction(String uri, String regexp, String actionHash) {
        this.uri = uri;
        this.regexp = regexp;
        this.actionHash = actionHash;
    }

    public ResponseInitWebaction() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.uri = values.getString(1);
        this.regexp = values.getString(2);
        this.actionHash = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // All three strings are required. Checks run in field order, so a null actionHash throws
        // IOException after fields 1 and 2 are already written.
        if (this.uri == null) {
            throw new IOException();
        }
        writer.writeString(1, this.uri);
        if (this.regexp == null) {
            throw new IOException();
        }
        writer.writeString(2, this.regexp);
        if (this.actionHash == null) {
            throw new IOException();
        }
        writer.writeString(3, this.actionHash);
    }

    public String getActionHash() {
        return this.actionHash;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getRegexp() {
        return this.regexp;
    }

    public String getUri() {
        return this.uri;
    }

    @Override
    public String toString() {
        // Prints only "tuple InitWebaction{}", not the uri, regexp or hash.
        String res = "tuple InitWebaction{";
        res += "}";
        return res;
    }
}
