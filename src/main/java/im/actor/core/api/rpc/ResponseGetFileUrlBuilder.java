/*
 * Carries five values under Bser ids 1 to 5: a base URL, an algo string, a seed string, a
 * signature secret byte array and an int timeout. parse reads them after fromBytes and serialize
 * writes them back. seed uses id 5 while signatureSecret and timeout use 3 and 4, so each field's
 * id, not its declaration order, ties the two methods together.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseGetFileUrlBuilder extends Response {

    public static final int HEADER = 0xa14;
    public static ResponseGetFileUrlBuilder fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetFileUrlBuilder(), data);
    }

    private String baseUrl;
    private String algo;
    private String seed;
    private byte[] signatureSecret;
    private int timeout;

    public ResponseGetFileUrlBuilder(String baseUrl, String algo, String seed, byte[] signatureSecret, int timeout) {
        this.baseUrl = baseUrl;
        this.algo = algo;
        this.seed = seed;
        this.signatureSecret = signatureSecret;
        this.timeout = timeout;
    }

    public ResponseGetFileUrlBuilder() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.baseUrl = values.getString(1);
        this.algo = values.getString(2);
        this.seed = values.getString(5);
        this.signatureSecret = values.getBytes(3);
        this.timeout = values.getInt(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each of the four reference fields is required and is checked just before its own write.
        // A null in a later one therefore throws after earlier ids are already written. timeout, a
        // primitive, is always written.
        if (this.baseUrl == null) {
            throw new IOException();
        }
        writer.writeString(1, this.baseUrl);
        if (this.algo == null) {
            throw new IOException();
        }
        writer.writeString(2, this.algo);
        if (this.seed == null) {
            throw new IOException();
        }
        writer.writeString(5, this.seed);
        if (this.signatureSecret == null) {
            throw new IOException();
        }
        writer.writeBytes(3, this.signatureSecret);
        writer.writeInt(4, this.timeout);
    }

    public String getAlgo() {
        return this.algo;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getSeed() {
        return this.seed;
    }

    /**
     * Returns the stored array itself; callers that change it change this response.
     */
    public byte[] getSignatureSecret() {
        return this.signatureSecret;
    }

    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        // Leaves out all five values and prints only the type name.
        String res = "";
        res += "tuple GetFileUrlBuilder{" + "}";
        return res;
    }
}
