/*
 * Carries the reference string returned when another wallet is enrolled to a brand, stored as Bser
 * field 1. fromBytes passes an empty instance to Bser.parse, which fills it through parse.
 * serialize writes the string back under the same number, so the two methods must stay in step.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseEnrollOtherWalletToBrand extends Response {

    public static final int HEADER = 0xd73;
    public static ResponseEnrollOtherWalletToBrand fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseEnrollOtherWalletToBrand(), data);
    }

    private String reference;

    public ResponseEnrollOtherWalletToBrand(String reference) {
        this.reference = reference;
    }

    public ResponseEnrollOtherWalletToBrand() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Serialization needs the reference. A null one, as after the no-argument constructor
        // without parsing, ends in an IOException with no message.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(1, this.reference);
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        // Returns fixed text naming the type and never includes the reference value.
        String res = "tuple EnrollOtherWalletToBrand{}";
        return res;
    }
}
