/*
 * Carries the list of ApiParameter objects from a get-parameters reply and converts it to and from
 * Bser data, with the list stored under field 1. fromBytes hands a blank instance and the raw
 * bytes to Bser.parse, which fills it through parse. serialize writes the list back under the same
 * field, and getHeaderKey reports HEADER as the type key.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiParameter;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetParameters extends Response {

    public static ResponseGetParameters fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetParameters(), data);
    }

    public static final int HEADER = 0x87;
    private List<ApiParameter> parameters;

    public ResponseGetParameters(List<ApiParameter> parameters) {
        this.parameters = parameters;
    }

    public ResponseGetParameters() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One blank ApiParameter is made per entry counted in field 1, so getRepeatedObj has an
        // instance to read each entry into; with no entries the list stays empty.
        List<ApiParameter> _parameters = new ArrayList<ApiParameter>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _parameters.add(new ApiParameter());
        }
        this.parameters = values.getRepeatedObj(1, _parameters);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.parameters);
    }

    @Override
    public String toString() {
        String res = "tuple GetParameters{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiParameter> getParameters() {
        return this.parameters;
    }
}
