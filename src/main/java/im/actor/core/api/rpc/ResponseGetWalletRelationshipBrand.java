/*
 * Carries the list of ApiWalletBrandItem entries from a wallet relationship-brand reply and
 * converts it to and from Bser data under field 1. fromBytes hands a blank instance and the bytes
 * to Bser.parse, which fills it through parse. serialize writes the list back under the same
 * field, and getHeaderKey supplies HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiWalletBrandItem;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetWalletRelationshipBrand extends Response {

    public static ResponseGetWalletRelationshipBrand fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseGetWalletRelationshipBrand(), data);
    }

    public static final int HEADER = 0xd72;
    private List<ApiWalletBrandItem> brands;

    public ResponseGetWalletRelationshipBrand(List<ApiWalletBrandItem> brands) {
        this.brands = brands;
    }

    public ResponseGetWalletRelationshipBrand() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Blank ApiWalletBrandItem objects are made, one per entry counted in field 1, so
        // getRepeatedObj has an instance to read each brand into.
        List<ApiWalletBrandItem> _brands = new ArrayList<ApiWalletBrandItem>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _brands.add(new ApiWalletBrandItem());
        }
        this.brands = values.getRepeatedObj(1, _brands);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.brands);
    }

    public List<ApiWalletBrandItem> getBrands() {
        return this.brands;
    }

    @Override
    public String toString() {
        // Prints only "tuple GetWalletRelationshipBrand{}", without any brand data.
        String res = "tuple GetWalletRelationshipBrand{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
