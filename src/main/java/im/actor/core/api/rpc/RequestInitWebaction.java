/*
 * Starts a named web action with a map of parameters: the name goes under field 1 as a string and
 * the parameters under field 2 as a nested ApiMapValue. parse and serialize handle the two in that
 * order, and fromBytes decodes into an empty instance.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiMapValue;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestInitWebaction extends Request<ResponseInitWebaction> {

    public static final int HEADER = 0x74;
    public static RequestInitWebaction fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestInitWebaction(), data);
    }

    private String actionName;
    private ApiMapValue params;

    public RequestInitWebaction(String actionName, ApiMapValue params) {
        this.actionName = actionName;
        this.params = params;
    }

    public RequestInitWebaction() {

    }

    public String getActionName() {
        return actionName;
    }

    public ApiMapValue getParams() {
        return params;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.actionName = values.getString(1);
        // getObj is given a fresh ApiMapValue to decode field 2 into, and its result becomes
        // params.
        this.params = values.getObj(2, new ApiMapValue());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Both values are required. A null params throws only after the action name has already
        // been written.
        if (this.actionName == null) {
            throw new IOException();
        }
        writer.writeString(1, this.actionName);
        if (this.params == null) {
            throw new IOException();
        }
        writer.writeObject(2, this.params);
    }

    @Override
    public String toString() {
        String res = "rpc InitWebaction{";
        res += "actionName=" + this.actionName;
        res += ", params=" + this.params;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
