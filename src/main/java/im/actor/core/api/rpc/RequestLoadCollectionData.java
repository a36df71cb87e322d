/*
 * Asks to load one collection's data, given its id, its type, reserved types and whether the
 * answer should come compressed. The four fields are numbered 1 to 4 in the same order in parse
 * and serialize. All are primitives, so serialize has no null checks and always writes all four.
 * fromBytes decodes into an empty instance.
 */
package im.actor.core.api.rpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * zip asks for the answer compressed in ResponseLoadCollectionData.zip.
 */
public class RequestLoadCollectionData extends Request<ResponseLoadCollectionData> {

    public static final int HEADER = 0xd82;
    public static RequestLoadCollectionData fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestLoadCollectionData(), data);
    }

    private int collectionId;
    private int collectionType;
    /**
     * reservedTypes is passed through as an int, and nothing here gives it a meaning.
     */
    private int reservedTypes;
    private boolean zip;

    public RequestLoadCollectionData(int collectionId, int collectionType, int reservedTypes, boolean zip) {
        this.collectionId = collectionId;
        this.collectionType = collectionType;
        this.reservedTypes = reservedTypes;
        this.zip = zip;
    }

    public RequestLoadCollectionData() {

    }

    public int getCollectionId() {
        return collectionId;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public int getReservedTypes() {
        return reservedTypes;
    }

    /**
     * The accessor is named zip() rather than isZip(), so Jackson's naming rules would not treat
     * it as a property; the annotation exposes it as "zip".
     */
    @JsonProperty("zip")
    public boolean zip() {
        return zip;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.collectionId = values.getInt(1);
        this.collectionType = values.getInt(2);
        this.reservedTypes = values.getInt(3);
        this.zip = values.getBool(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.collectionId);
        writer.writeInt(2, this.collectionType);
        writer.writeInt(3, this.reservedTypes);
        writer.writeBool(4, this.zip);
    }

    @Override
    public String toString() {
        String res = "rpc LoadCollectionData{";
        res += "collectionId=" + this.collectionId;
        res += ", collectionType=" + this.collectionType;
        res += ", reservedTypes=" + this.reservedTypes;
        res += ", zip=" + this.zip;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
