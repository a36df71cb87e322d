/*
 * Carries the reference string returned when a voucher is created, mapped to Bser field 1.
 * fromBytes gives an empty instance to Bser.parse, which fills it through parse, and serialize
 * writes the reference back under the same number.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class ResponseCreateVoucher extends Response {

    public static final int HEADER = 0xda1;
    public static ResponseCreateVoucher fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseCreateVoucher(), data);
    }

    private String reference;

    public ResponseCreateVoucher(String reference) {
        this.reference = reference;
    }

    public ResponseCreateVoucher() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A missing reference, for example on an instance built with the no-argument constructor
        // and never parsed, makes serialization fail with a bare IOException.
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
        String res = "tuple CreateVoucher{}";
        return res;
    }
}
