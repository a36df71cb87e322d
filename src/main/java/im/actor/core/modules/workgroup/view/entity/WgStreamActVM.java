/*
 * Mirrors a stream activity record as a list-engine item that can be written to and rebuilt from
 * Bser bytes. An instance is built either from a WgStreamActModel through create, or from bytes
 * through fromBytes or CREATOR. Both byte paths start from the private empty constructor and let
 * parse fill the fields. The list engine keys items by id, sorts them by when and searches them by
 * what.
 */
package im.actor.core.modules.workgroup.view.entity;

import im.actor.core.modules.workgroup.storage.WgStreamActModel;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;

public class WgStreamActVM extends BserObject implements ListEngineItem {

    /**
     * Parses data into a fresh empty instance, and any IOException from the parser propagates to
     * the caller.
     */
    public static WgStreamActVM fromBytes(byte[] data) throws IOException {
        return Bser.parse(new WgStreamActVM(), data);
    }

    private WgStreamActVM() {

    }

    public WgStreamActVM(long id, int who, String what, String before, String after, long where, long when) {
        this.id = id;
        this.who = who;
        this.what = what;
        this.before = before;
        this.after = after;
        this.where = where;
        this.when = when;
    }

    /**
     * A null source yields null instead of an instance, so callers must check the result;
     * otherwise all seven fields are copied one to one.
     */
    public static WgStreamActVM create(WgStreamActModel source) {
        if (source != null)
            return new WgStreamActVM(source.id, source.who, source.what, source.before, source.after, source.where, source.when);
        else
            return null;
    }

    public long id;

    public int who;

    public String what;

    public String before;

    public String after;

    public long where;

    public long when;

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getLong(1);
        this.who = values.getInt(2);
        this.what = values.getString(3);
        this.before = values.getString(4);
        this.after = values.getString(5);
        this.where = values.getLong(6);
        this.when = values.getLong(7);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        writer.writeInt(2, this.who);
        writer.writeString(3, this.what);
        writer.writeString(4, this.before);
        writer.writeString(5, this.after);
        writer.writeLong(6, this.where);
        writer.writeLong(7, this.when);

    }

    @Override
    public String getEngineSearch() {
        return this.what;
    }

    @Override
    public long getEngineId() {
        return id;
    }

    /**
     * This item carries no JSON type, parent, quote or public flag, so these four accessors all
     * return null.
     */
    @Override
    public String getJsonType() {
        return null;
    }

    @Override
    public Long getParentId() {
        return null;
    }

    @Override
    public Long getQuoteId() {
        return null;
    }

    @Override
    public Boolean getForcePublic() {
        return null;
    }

    @Override
    public long getEngineSort() {
        return when;
    }

    public static final BserCreator<WgStreamActVM> CREATOR = new BserCreator<WgStreamActVM>() {
        public WgStreamActVM createInstance() {
            return new WgStreamActVM();
        }
    };
}
