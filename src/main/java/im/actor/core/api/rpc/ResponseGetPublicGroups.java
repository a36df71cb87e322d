/*
 * Carries the list of ApiPublicGroup entries from a public-groups reply and converts it to and
 * from Bser data under field 1. fromBytes passes a blank instance and the bytes to Bser.parse,
 * which fills it through parse. serialize writes the list back to the same field, and getHeaderKey
 * gives HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiPublicGroup;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetPublicGroups extends Response {

    public static ResponseGetPublicGroups fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetPublicGroups(), data);
    }

    public static final int HEADER = 0xca;
    private List<ApiPublicGroup> groups;

    public ResponseGetPublicGroups(List<ApiPublicGroup> groups) {
        this.groups = groups;
    }

    public ResponseGetPublicGroups() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Three groups counted in field 1 yield three blank ApiPublicGroup objects here, and
        // getRepeatedObj then reads the stored values into them.
        List<ApiPublicGroup> _groups = new ArrayList<ApiPublicGroup>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _groups.add(new ApiPublicGroup());
        }
        this.groups = values.getRepeatedObj(1, _groups);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.groups);
    }

    public List<ApiPublicGroup> getGroups() {
        return this.groups;
    }

    @Override
    public String toString() {
        // Only the type name is printed, "tuple GetPublicGroups{}", with no group data.
        String res = "tuple GetPublicGroups{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
