/*
 * Carries a reply with a list of voucher items in Bser field 1 and a long count in field 2, read
 * by parse and written back by serialize under the same numbers.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiVoucherItem;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseVouchers extends Response {

    public static ResponseVouchers fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseVouchers(), data);
    }

    public static final int HEADER = 0xd6;
    private List<ApiVoucherItem> vouchers;
    private long count;

    public ResponseVouchers(List<ApiVoucherItem> vouchers, long count) {
        this.vouchers = vouchers;
        this.count = count;
    }

    public ResponseVouchers() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The repeated field is decoded into objects made beforehand: for three entries in field 1
        // the loop adds three blank ApiVoucherItem instances, and getRepeatedObj then fills them
        // and returns the list.
        List<ApiVoucherItem> _vouchers = new ArrayList<ApiVoucherItem>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            _vouchers.add(new ApiVoucherItem());
        }
        this.vouchers = values.getRepeatedObj(1, _vouchers);
        this.count = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.vouchers);
        // count is stored apart from the list, so it is not tied to vouchers.size().
        writer.writeLong(2, this.count);
    }

    public long getCount() {
        return this.count;
    }

    public int getHeaderKey() {
        return HEADER;
    }

    public List<ApiVoucherItem> getVouchers() {
        return this.vouchers;
    }

    public String toString() {
        String res = "tuple Vouchers{";
        res += "}";
        return res;
    }
}
