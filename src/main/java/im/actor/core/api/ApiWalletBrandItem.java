/*
 * Holds a brand entry as a name in field 1 and a code in field 2. parse reads both and keeps extra
 * fields as unmapped objects. serialize rejects a null name or code with an IOException, then
 * replays the unmapped objects after the two known fields.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiWalletBrandItem extends BserObject {

    private String name;
    private String code;

    public ApiWalletBrandItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public ApiWalletBrandItem() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.name = values.getString(1);
        this.code = values.getString(2);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(1, this.name);
        // A null code throws after the name has already been handed to the writer.
        if (this.code == null) {
            throw new IOException();
        }
        writer.writeString(2, this.code);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            // Kept fields are written back under their original keys, so unknown data passes
            // through.
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct WalletBrandItem{";
        res += "name=" + this.name;
        res += ", code=" + this.code;
        res += "}";
        return res;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}
