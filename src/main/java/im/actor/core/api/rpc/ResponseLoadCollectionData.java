/*
 * Decodes a list of ApiPair entries under repeated tag 1, plus optional zip bytes under tag 2.
 * parse first builds one empty pair per entry and lets getRepeatedObj fill them. serialize writes
 * every pair, and adds zip only when it is set.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiPair;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of a collection. When zip is set, it holds another ResponseLoadCollectionData,
 * compressed, that replaces this one.
 */
public class ResponseLoadCollectionData extends Response {

    public static final int HEADER = 0xd83;
    public static ResponseLoadCollectionData fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseLoadCollectionData(), data);
    }

    private List<ApiPair> data;
    private byte[] zip;

    public ResponseLoadCollectionData(List<ApiPair> data, byte[] zip) {
        this.data = data;
        this.zip = zip;
    }

    public ResponseLoadCollectionData() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getRepeatedObj needs one blank ApiPair for each entry to fill; for three entries the
        // loop adds three, and with none the list stays empty.
        List<ApiPair> _data = new ArrayList<ApiPair>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _data.add(new ApiPair());
        }
        // The list returned here replaces data.
        this.data = values.getRepeatedObj(1, _data);
        // optBytes leaves zip null when tag 2 is absent.
        this.zip = values.optBytes(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each pair is written under tag 1; a response without zip carries no tag 2.
        writer.writeRepeatedObj(1, this.data);
        if (this.zip != null) {
            writer.writeBytes(2, this.zip);
        }
    }

    @Override
    public String toString() {
        String res = "tuple LoadCollectionData{";
        res += "data=" + this.data;
        // zip goes through Utils.byteArrayToStringCompact rather than the array's default string.
        res += ", zip=" + Utils.byteArrayToStringCompact(this.zip);
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiPair> getData() {
        return this.data;
    }

    public byte[] getZip() {
        return this.zip;
    }
}
