/*
 * Carries a wallet transfer request aimed at a QR code string, holding six values: tenant code,
 * username, amount, target QR code, description and rid. The constructor or parse fills the
 * fields, and serialize writes them as numbered Bser fields 1 to 6. getHeaderKey returns HEADER,
 * and the type parameter pairs the call with ResponseWalletTransferByQRCode.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestWalletTransferByQRCode extends Request<ResponseWalletTransferByQRCode> {

    public static final int HEADER = 0x97;
    /**
     * Starts from the empty no-arg instance, so every field comes from parse rather than from
     * constructor arguments.
     */
    public static RequestWalletTransferByQRCode fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletTransferByQRCode(), data);
    }

    private String tenantCode;
    private String username;
    private long amount;
    private String toQRCode;
    private String desc;
    private long rid;

    public RequestWalletTransferByQRCode(String tenantCode, String username, long amount, String toQRCode, String desc, long rid) {
        this.tenantCode = tenantCode;
        this.username = username;
        this.amount = amount;
        this.toQRCode = toQRCode;
        this.desc = desc;
        this.rid = rid;
    }

    public RequestWalletTransferByQRCode() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The field numbers here must stay identical to those in serialize, running from
        // tenantCode at 1 to rid at 6, or a round trip loses values.
        this.tenantCode = values.getString(1);
        this.username = values.getString(2);
        this.amount = values.getLong(3);
        this.toQRCode = values.getString(4);
        this.desc = values.getString(5);
        this.rid = values.getLong(6);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // All four strings are required, and a null one throws a bare IOException. Checks are
        // interleaved with writes, so earlier fields have already gone to the writer: a null
        // toQRCode fails after fields 1 to 3 are written. amount and rid are primitives and are
        // written unchecked, so zero or negative values go out as they are.
        if (this.tenantCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.tenantCode);
        if (this.username == null) {
            throw new IOException();
        }
        writer.writeString(2, this.username);
        writer.writeLong(3, this.amount);
        if (this.toQRCode == null) {
            throw new IOException();
        }
        writer.writeString(4, this.toQRCode);
        if (this.desc == null) {
            throw new IOException();
        }
        writer.writeString(5, this.desc);
        writer.writeLong(6, this.rid);
    }

    @Override
    public String toString() {
        String res = "rpc WalletTransferByQRCode{";
        res += "tenantCode=" + this.tenantCode;
        res += ", username=" + this.username;
        res += ", amount=" + this.amount;
        res += ", toQRCode=" + this.toQRCode;
        res += ", desc=" + this.desc;
        res += ", rid=" + this.rid;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getTenantCode() {
        return this.tenantCode;
    }

    public String getUsername() {
        return this.username;
    }

    public long getAmount() {
        return this.amount;
    }

    public String getToQRCode() {
        return this.toQRCode;
    }

    public String getDesc() {
        return this.desc;
    }

    public long getRid() {
        return this.rid;
    }
}
