/*
 * Carries the list of ApiWalletTenant entries from a wallet-tenants reply and converts it to and
 * from Bser data under field 1. fromBytes gives a blank instance and the raw bytes to Bser.parse,
 * which fills it through parse. serialize writes the list back to the same field, and getHeaderKey
 * returns HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiWalletTenant;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetWalletTenants extends Response {

    public static ResponseGetWalletTenants fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetWalletTenants(), data);
    }

    public static final int HEADER = 0x8b;
    private List<ApiWalletTenant> tenants;

    public ResponseGetWalletTenants(List<ApiWalletTenant> tenants) {
        this.tenants = tenants;
    }

    public ResponseGetWalletTenants() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One blank ApiWalletTenant is created per entry counted in field 1; getRepeatedObj then
        // reads each stored tenant into its placeholder.
        List<ApiWalletTenant> _tenants = new ArrayList<ApiWalletTenant>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _tenants.add(new ApiWalletTenant());
        }
        this.tenants = values.getRepeatedObj(1, _tenants);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.tenants);
    }

    @Override
    public String toString() {
        // Prints only "tuple GetWalletTenants{}", with no tenant values.
        String res = "tuple GetWalletTenants{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiWalletTenant> getTenants() {
        return this.tenants;
    }
}
