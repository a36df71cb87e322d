/*
 * Describes a wallet transfer to another user, named by an ApiUserOutPeer, with an explicit
 * currency code. It uses seven Bser fields. The peer is a nested object at field 4 and
 * currencyCode sits at field 6, which puts rid at 7. parse and serialize must keep these numbers
 * paired. The type parameter ties the request to ResponseWalletTransferByUser.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestWalletTransferByUser extends Request<ResponseWalletTransferByUser> {

    public static final int HEADER = 0x9b;
    public static RequestWalletTransferByUser fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestWalletTransferByUser(), data);
    }

    private String tenantCode;
    private String username;
    private long amount;
    private ApiUserOutPeer toUserPeer;
    private String desc;
    private String currencyCode;
    private long rid;

    public RequestWalletTransferByUser(String tenantCode, String username, long amount, ApiUserOutPeer toUserPeer, String desc, String currencyCode, long rid) {
        this.tenantCode = tenantCode;
        this.username = username;
        this.amount = amount;
        this.toUserPeer = toUserPeer;
        this.desc = desc;
        this.currencyCode = currencyCode;
        this.rid = rid;
    }

    public RequestWalletTransferByUser() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.tenantCode = values.getString(1);
        this.username = values.getString(2);
        this.amount = values.getLong(3);
        // A fresh ApiUserOutPeer is supplied as the target for the nested message stored under
        // field 4.
        this.toUserPeer = values.getObj(4, new ApiUserOutPeer());
        this.desc = values.getString(5);
        this.currencyCode = values.getString(6);
        this.rid = values.getLong(7);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // tenantCode, username, toUserPeer, desc and currencyCode must all be non-null. The first
        // null found throws IOException after the earlier fields were already written: a null
        // currencyCode fails with fields 1 to 5 on the writer.
        if (this.tenantCode == null) {
            throw new IOException();
        }
        writer.writeString(1, this.tenantCode);
        if (this.username == null) {
            throw new IOException();
        }
        writer.writeString(2, this.username);
        writer.writeLong(3, this.amount);
        if (this.toUserPeer == null) {
            throw new IOException();
        }
        // writeObject stores the peer as a nested message, matching the getObj call on field 4 in
        // parse.
        writer.writeObject(4, this.toUserPeer);
        if (this.desc == null) {
            throw new IOException();
        }
        writer.writeString(5, this.desc);
        if (this.currencyCode == null) {
            throw new IOException();
        }
        writer.writeString(6, this.currencyCode);
        writer.writeLong(7, this.rid);
    }

    @Override
    public String toString() {
        // toUserPeer is appended through its own toString, so that part of the text depends on
        // ApiUserOutPeer.
        String res = "rpc WalletTransferByUser{";
        res += "tenantCode=" + this.tenantCode;
        res += ", username=" + this.username;
        res += ", amount=" + this.amount;
        res += ", toUserPeer=" + this.toUserPeer;
        res += ", desc=" + this.desc;
        res += ", currencyCode=" + this.currencyCode;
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

    public ApiUserOutPeer getToUserPeer() {
        return this.toUserPeer;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public long getRid() {
        return this.rid;
    }
}
