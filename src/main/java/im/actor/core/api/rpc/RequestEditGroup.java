/*
 * Encodes which group, which field and an optional new value. groupPeer and field are required;
 * field goes out as its int value and is read back through ApiGroupField.parse. The value is
 * carried as the byte container built by ApiRawValue and is left out entirely when null. parse
 * then leaves value null when field 3 is absent.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiGroupField;
import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiRawValue;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Sets a detail of a group (see ApiGroupField for the kind of its value), or clears it when value
 * is null.
 */
public class RequestEditGroup extends Request<ResponseSeq> {

    public static final int HEADER = 0xb40;
    public static RequestEditGroup fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestEditGroup(), data);
    }

    private ApiGroupOutPeer groupPeer;
    private ApiGroupField field;
    private ApiRawValue value;

    public RequestEditGroup(ApiGroupOutPeer groupPeer, ApiGroupField field, ApiRawValue value) {
        this.groupPeer = groupPeer;
        this.field = field;
        this.value = value;
    }

    public RequestEditGroup() {

    }

    public ApiGroupOutPeer getGroupPeer() {
        return groupPeer;
    }

    public ApiGroupField getField() {
        return field;
    }

    public ApiRawValue getValue() {
        return value;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.groupPeer = values.getObj(1, new ApiGroupOutPeer());
        this.field = ApiGroupField.parse(values.getInt(2));
        // optBytes probes whether field 3 is present, and only then is it read with getBytes and
        // turned back into an ApiRawValue. So a request sent with a null value parses with value
        // still null.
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
        if (this.field == null) {
            throw new IOException();
        }
        writer.writeInt(2, this.field.getValue());
        if (this.value != null) {
            // The value is nested as raw bytes from buildContainer rather than as an object field,
            // so parse must use ApiRawValue.fromBytes to undo it.
            writer.writeBytes(3, this.value.buildContainer());
        }
    }

    @Override
    public String toString() {
        String res = "rpc EditGroup{";
        res += "groupPeer=" + this.groupPeer;
        res += ", field=" + this.field;
        res += ", value=" + this.value;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
