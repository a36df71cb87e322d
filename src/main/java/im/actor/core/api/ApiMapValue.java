/*
 * Holds a list of keyed items as repeated objects in field 1, and is itself one kind of raw value
 * with header 4. parse builds one empty ApiMapValueItem per repeated entry and lets the reader
 * fill them; serialize writes the list back, followed by any fields kept from parse. Each item
 * carries its value as a container, so a map can hold string, long, boolean or nested map values.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keyed values, such as the ext of a user, group or message. Keys may repeat; readers take the
 * first match.
 */
public class ApiMapValue extends ApiRawValue {

    private List<ApiMapValueItem> items;

    public ApiMapValue(List<ApiMapValueItem> items) {
        this.items = items;
    }

    public ApiMapValue() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getRepeatedObj needs ready-made objects to parse into, so the list is first filled with
        // one blank item per entry; three entries give three blanks.
        List<ApiMapValueItem> _items = new ArrayList<ApiMapValueItem>();
        for (int i = 0; i < values.getRepeatedCount(1); i ++) {
            _items.add(new ApiMapValueItem());
        }
        this.items = values.getRepeatedObj(1, _items);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.items);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct MapValue{";
        res += "items=" + this.items;
        res += "}";
        return res;
    }

    @Override
    public int getHeader() {
        // Matches case 4 of ApiRawValue.fromBytes, which is how a nested map inside an item's
        // value is rebuilt.
        return 4;
    }

    public List<ApiMapValueItem> getItems() {
        return this.items;
    }
}
