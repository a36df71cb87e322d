/*
 * Carries a page of search results: ApiSearchItem entries in repeated field 1 and an integer count
 * in field 2. parse prepares one blank item per counted entry, lets getRepeatedObj fill them, then
 * reads the count. serialize writes the list and the count in the same field order. fromBytes runs
 * parse through Bser.parse.
 */
package im.actor.core.api.rpc;

import im.actor.core.api.ApiSearchItem;
import im.actor.core.network.parser.Response;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of found messages, newest first, and how many were found in all.
 */
public class ResponseSearchInDialog extends Response {

    public static final int HEADER = 0x5cf;
    public static ResponseSearchInDialog fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ResponseSearchInDialog(), data);
    }

    private List<ApiSearchItem> items;
    private int count;

    public ResponseSearchInDialog(List<ApiSearchItem> items, int count) {
        this.items = items;
        this.count = count;
    }

    public ResponseSearchInDialog() {

    }

    public List<ApiSearchItem> getItems() {
        return this.items;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        List<ApiSearchItem> _items = new ArrayList<ApiSearchItem>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _items.add(new ApiSearchItem());
        }
        this.items = values.getRepeatedObj(1, _items);
        // The count comes from its own field, so it can exceed the size of items when only part of
        // the results is in this page; for example, a page of 20 items can arrive with a count of
        // 135.
        this.count = values.getInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.items);
        // The count is a primitive and is always written, zero included.
        writer.writeInt(2, this.count);
    }

    @Override
    public String toString() {
        String res = "tuple SearchInDialog{";
        res += "items=" + this.items;
        res += ", count=" + this.count;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
