/*
 * Carries groupPeer in field 1 and the string key in field 2, both required, and an optional value
 * in field 3. A value goes out as the bytes of its buildContainer and comes back through
 * ApiRawValue.fromBytes. A null value writes no field 3, and parse then leaves value null.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiRawValue;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Sets the ext value of a group under key, or removes the key when value is null.
 */
public class RequestEditGroupExt extends Request<ResponseGroupExtResponse> {

    public static final int HEADER = 0xa5;
    public static RequestEditGroupExt fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestEditGroupExt(), data);
    }

    private ApiGroupOutPeer groupPeer;
    private String key;
    private ApiRawValue value;

    public RequestEditGroupExt(ApiGroupOutPeer groupPeer, String key, ApiRawValue value) {
        this.groupPeer = groupPeer;
        this.key = key;
        this.value = value;
    }

    public RequestEditGroupExt() {

    }

    public ApiGroupOutPeer getGroupPeer() {
        return groupPeer;
    }

    public String getKey() {
        return key;
    }

    public ApiRawValue getValue() {
        return value;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupPeer = values.getObj(1, new ApiGroupOutPeer());
        this.key = values.getString(2);
        // Field 3 is checked with optBytes before getBytes because serialize omits it for a null
        // value. For example, a request built with a null value round-trips to a null value with
        // the key unchanged.
        if (values.optBytes(3) != null) {
            this.value = ApiRawValue.fromBytes(values.getBytes(3));
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.groupPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.groupPeer);
        // An empty key passes this check; only null is refused, after groupPeer has already been
        // written.
        if (this.key == null) {
            throw new IOException();
        }
        writer.writeString(2, this.key);
        if (this.value != null) {
            writer.writeBytes(3, this.value.buildContainer());
        }
    }

    @Override
    public String toString() {
        String res = "rpc EditGroupExt{";
        res += "groupPeer=" + this.groupPeer;
        res += ", key=" + this.key;
        res += ", value=" + this.value;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
