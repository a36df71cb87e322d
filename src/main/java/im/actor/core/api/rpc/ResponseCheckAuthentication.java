/*
 * Holds the answer to an authentication check: a status flag, first and last name, an avatar id
 * and access hash, a status type, an upload URL, an order id and a list of ApiPair headers. parse
 * reads fields 1 to 9, with the headers as a repeated nested object at 9. serialize writes the
 * same numbers and requires all five strings to be non-null.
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

public class ResponseCheckAuthentication extends Response {

    public static final int HEADER = 0x44;
    public static ResponseCheckAuthentication fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCheckAuthentication(), data);
    }

    private boolean status;
    private String firstName;
    private String lastName;
    private long avatarId;
    private long avatarAccessHash;
    private String statusType;
    private String uploadUrl;
    private String orderId;
    private List<ApiPair> headers;

    public ResponseCheckAuthentication(boolean status, String firstName, String lastName, long avatarId, long avatarAccessHash, String statusType, String uploadUrl, String orderId, List<ApiPair> headers) {
        this.status = status;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarId = avatarId;
        this.avatarAccessHash = avatarAccessHash;
        this.statusType = statusType;
        this.uploadUrl = uploadUrl;
        this.orderId = orderId;
        this.headers = headers;
    }

    public ResponseCheckAuthentication() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.status = values.getBool(1);
        this.firstName = values.getString(2);
        this.lastName = values.getString(3);
        this.avatarId = values.getLong(4);
        this.avatarAccessHash = values.getLong(5);
        this.statusType = values.getString(6);
        this.uploadUrl = values.getString(7);
        this.orderId = values.getString(8);
        // The list is pre-filled with one blank ApiPair per entry at field 9, and getRepeatedObj
        // then decodes into those objects. With 3 entries, three empty ApiPair objects are created
        // and then filled. With zero entries the loop adds nothing. getRepeatedCount is evaluated
        // again on each iteration.
        List<ApiPair> _headers = new ArrayList<ApiPair>();
        for (int i = 0; i < values.getRepeatedCount(9); i ++) {
            _headers.add(new ApiPair());
        }
        this.headers = values.getRepeatedObj(9, _headers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBool(1, this.status);
        // A null firstName, lastName, statusType, uploadUrl or orderId throws IOException. Any
        // fields written before the failing check have already reached the writer.
        if (this.firstName == null) {
            throw new IOException();
        }
        writer.writeString(2, this.firstName);
        if (this.lastName == null) {
            throw new IOException();
        }
        writer.writeString(3, this.lastName);
        writer.writeLong(4, this.avatarId);
        writer.writeLong(5, this.avatarAccessHash);
        if (this.statusType == null) {
            throw new IOException();
        }
        writer.writeString(6, this.statusType);
        if (this.uploadUrl == null) {
            throw new IOException();
        }
        writer.writeString(7, this.uploadUrl);
        if (this.orderId == null) {
            throw new IOException();
        }
        writer.writeString(8, this.orderId);
        writer.writeRepeatedObj(9, this.headers);
    }

    @Override
    public String toString() {
        // Prints only the type name, so no names, URL, order id or headers appear in text built
        // from toString.
        return "tuple CheckAuthentication{}";
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    /**
     * status() does not follow the getter pattern Jackson detects, so the annotation is what
     * publishes it as the JSON property status.
     */
    @JsonProperty("status")
    public boolean status() {
        return this.status;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public long getAvatarId() {
        return this.avatarId;
    }

    public long getAvatarAccessHash() {
        return this.avatarAccessHash;
    }

    public String getStatusType() {
        return this.statusType;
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
