/*
 * RPC request with header 0xda2 that sets a voucher's state. Field 1 is the voucher reference and
 * field 2 the state name, both required strings; its response type is ResponseBool.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Sets a voucher's state (WalletConstants.VoucherTypes name): ACTIVE takes payments, PENDING holds them.
 */
public class RequestChangeVoucherStatus extends Request<ResponseBool> {

    public static final int HEADER = 0xda2;
    public static RequestChangeVoucherStatus fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestChangeVoucherStatus(), data);
    }

    private String reference;
    /**
     * state is sent as free text, and nothing here checks it against a set of names, so any
     * non-null string passes serialize.
     */
    private String state;

    public RequestChangeVoucherStatus(String reference, String state) {
        this.reference = reference;
        this.state = state;
    }

    public RequestChangeVoucherStatus() {

    }

    public String getReference() {
        return reference;
    }

    public String getState() {
        return state;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // parse reads only fields 1 and 2 and keeps no unmapped fields.
        this.reference = values.getString(1);
        this.state = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null reference throws before anything is written; a null state throws after field 1.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(1, this.reference);
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeString(2, this.state);
    }

    @Override
    public String toString() {
        String res = "rpc ChangeVoucherStatus{";
        res += "reference=" + this.reference;
        res += ", state=" + this.state;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
