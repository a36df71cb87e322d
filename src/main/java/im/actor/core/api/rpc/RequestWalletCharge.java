/*
 * Carries a tenant code, a username, an amount and a callback URL as a request answered with
 * ResponseWalletCharge. All four fields are required: parse reads them with getString or getLong,
 * and serialize writes them to fields 1 to 4 in that order. serialize throws IOException for any
 * null string. fromBytes fills a fresh instance through Bser.parse, and getHeaderKey returns
 * HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestWalletCharge extends Request<ResponseWalletCharge> {

    public static final int HEADER = 0x85;
    public static RequestWalletCharge fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletCharge(), data);
    }

    private String tenantCode;
    private String username;
    /**
     * Primitive long, so it is always present and has no null check. Zero or negative amounts are
     * not rejected here.
     */
    private long amount;
    private String callbackUrl;

    public RequestWalletCharge(String tenantCode, String username, long amount, String callbackUrl) {
        this.tenantCode = tenantCode;
        this.username = username;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
    }

    public RequestWalletCharge() {

    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getUsername() {
        return username;
    }

    public long getAmount() {
        return amount;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.tenantCode = values.getString(1);
        this.username = values.getString(2);
        this.amount = values.getLong(3);
        this.callbackUrl = values.getString(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Checks run between writes, one field at a time, so a null callbackUrl throws only after
        // fields 1 to 3 have already been written.
        if (this.tenantCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.tenantCode);
        if (this.username == null) {
            throw new IOException();
        }
        writer.writeString(2, this.username);
        writer.writeLong(3, this.amount);
        if (this.callbackUrl == null) {
            throw new IOException();
        }
        writer.writeString(4, this.callbackUrl);
    }

    @Override
    public String toString() {
        // All four values, including the username and callback URL, are printed as given.
        String res = "rpc WalletCharge{";
        res += "tenantCode=" + tenantCode;
        res += ", username=" + username;
        res += ", amount=" + amount;
        res += ", callbackUrl=" + callbackUrl;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
