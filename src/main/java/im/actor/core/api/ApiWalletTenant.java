/*
 * Holds a wallet tenant entry: code, name and description strings in fields 1 to 3 and a current
 * flag in field 4. parse reads all four with get readers and stores leftovers as unmapped objects.
 * serialize requires the three strings, writes the flag unconditionally and then writes the
 * unmapped objects.
 */
package im.actor.core.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiWalletTenant extends BserObject {

    private String code;
    private String name;
    private String desc;
    /**
     * Primitive, so unlike the Boolean flags in ApiUser it has no absent state and defaults to
     * false.
     */
    private boolean isCurrent;

    public ApiWalletTenant(String code, String name, String desc, boolean isCurrent) {
        this.code = code;
        this.name = name;
        this.desc = desc;
        this.isCurrent = isCurrent;
    }

    public ApiWalletTenant() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.code = values.getString(1);
        this.name = values.getString(2);
        this.desc = values.getString(3);
        this.isCurrent = values.getBool(4);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.code == null) {
            throw new IOException();
        }
        writer.writeString(1, this.code);
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(2, this.name);
        // desc must be set too; a null here throws after code and name have been written.
        if (this.desc == null) {
            throw new IOException();
        }
        writer.writeString(3, this.desc);
        // Written with no null check because a primitive boolean always has a value.
        writer.writeBool(4, this.isCurrent);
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
        String res = "struct WalletTenant{";
        res += "code=" + this.code;
        res += ", name=" + this.name;
        res += ", desc=" + this.desc;
        res += ", isCurrent=" + this.isCurrent;
        res += "}";
        return res;
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The annotation keeps the JSON property name as isCurrent, with its is prefix.
     */
    @JsonProperty("isCurrent")
    public boolean isCurrent() {
        return this.isCurrent;
    }
}
