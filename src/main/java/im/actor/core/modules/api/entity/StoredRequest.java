/*
 * Persists an RPC Request in Bser form as its header key in field 1 plus its own serialized bytes
 * in field 2. On reading, parse hands both to RpcParser to rebuild the concrete request type.
 */
package im.actor.core.modules.api.entity;

import im.actor.core.api.parser.RpcParser;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class StoredRequest extends BserObject {

    private static final RpcParser PARSER = new RpcParser();

    public static StoredRequest fromBytes(byte[] data) throws IOException {
        return Bser.parse(new StoredRequest(), data);
    }

    private Request request;

    public StoredRequest(Request request) {
        this.request = request;
    }

    /**
     * Used by fromBytes, where Bser.parse fills request through parse.
     */
    private StoredRequest() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        int header = values.getInt(1);
        byte[] data = values.getBytes(2);
        request = (Request) PARSER.read(header, data);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, request.getHeaderKey());
        writer.writeBytes(2, request.toByteArray());
    }

    public Request getRequest() {
        return request;
    }
}
