/*
 * Carries the result of a personal-info check: a status flag, an upload URL, an order id and
 * ApiPair headers, stored at Bser fields 1 to 4. Decoding and encoding work like
 * ResponseCheckAuthentication, but there are no name or avatar fields.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.api.ApiPair;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseCheckPersonalInfo extends Response {

    public static final int HEADER = 0x43;
    public static ResponseCheckPersonalInfo fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCheckPersonalInfo(), data);
    }

    private boolean status;
    private String uploadUrl;
    private String orderId;
    private List<ApiPair> headers;

    public ResponseCheckPersonalInfo(boolean status, String uploadUrl, String orderId, List<ApiPair> headers) {
        this.status = status;
        this.uploadUrl = uploadUrl;
        this.orderId = orderId;
        this.headers = headers;
    }

    public ResponseCheckPersonalInfo() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.status = values.getBool(1);
        this.uploadUrl = values.getString(2);
        this.orderId = values.getString(3);
        // One blank ApiPair is added per entry at field 4 before getRepeatedObj fills them, so 2
        // entries yield a list of two decoded pairs.
        List<ApiPair> _headers = new ArrayList<ApiPair>();
        for (int i = 0; i < values.getRepeatedCount(4); i ++) {
            _headers.add(new ApiPair());
        }
        this.headers = values.getRepeatedObj(4, _headers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBool(1, this.status);
        // uploadUrl and orderId must be non-null. A null orderId throws after fields 1 and 2 have
        // been written.
        if (this.uploadUrl == null) {
            throw new IOException();
        }
        writer.writeString(2, this.uploadUrl);
        if (this.orderId == null) {
            throw new IOException();
        }
        writer.writeString(3, this.orderId);
        writer.writeRepeatedObj(4, this.headers);
    }

    @Override
    public String toString() {
        // Prints only the type name, not the URL, order id or headers.
        return "tuple CheckPersonalInfo{}";
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    @JsonProperty("status")
    public boolean status() {
        return this.status;
    }

    public String getUploadUrl() {
        return this.uploadUrl;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public List<ApiPair> getHeaders() {
        return this.headers;
    }
}
