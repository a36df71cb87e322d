/*
 * Carries a single string, jsConfig, in field 1 of a Bser update. fromBytes builds an empty
 * instance and fills it through parse. serialize writes the string back, and getHeaderKey
 * identifies the update type.
 */
package im.actor.core.api.updates;

import im.actor.core.network.parser.Update;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class UpdateBrandConfigsChanged extends Update {

    public static final int HEADER = 0xd91;
    public static UpdateBrandConfigsChanged fromBytes(byte[] data) throws IOException {
        return Bser.parse(new UpdateBrandConfigsChanged(), data);
    }

    private String jsConfig;

    public UpdateBrandConfigsChanged(String jsConfig) {
        this.jsConfig = jsConfig;
    }

    public UpdateBrandConfigsChanged() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.jsConfig = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null jsConfig cannot be encoded, so serialize fails with IOException before anything
        // is written.
        if (this.jsConfig == null) {
            throw new IOException();
        }
        writer.writeString(1, this.jsConfig);
    }

    @Override
    public String toString() {
        String res = "update BrandConfigsChanged{";
        res += "jsConfig=" + this.jsConfig;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }

    public String getJsConfig() {
        return this.jsConfig;
    }
}
