/*
 * Represents a transaction record, with an amount, a category id and a source id, as a list-engine
 * item that round-trips through Bser bytes. Instances come from a WgTransModel through create, or
 * from bytes through fromBytes or CREATOR via the private empty constructor and parse. The engine
 * keys records by id, sorts them by date and searches them by title.
 */
package im.actor.core.modules.workgroup.view.entity;

import im.actor.core.modules.workgroup.storage.WgTransModel;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;

public class WgTransVM extends BserObject implements ListEngineItem {

    public static WgTransVM fromBytes(byte[] data) throws IOException {
        return Bser.parse(new WgTransVM(), data);
    }

    private WgTransVM() {

    }

    public WgTransVM(long id, int senderId, int type, double amount, String title, int catId, int sourceId, long ddate, long date) {
        this.id = id;
        this.senderId = senderId;
        this.type = type;
        this.amount = amount;
        this.title = title;
        this.catId = catId;
        this.sourceId = sourceId;
        this.ddate = ddate;
        this.date = date;
    }

    /**
     * Returns null for a null source. The model's type is turned into its int value via getValue,
     * so source.type must be non-null.
     */
    public static WgTransVM create(WgTransModel source) {
        if (source != null) {
            return new WgTransVM(source.id, source.senderId, source.type.getValue(), source.amount, source.title, source.catId, source.sourceId, source.ddate, source.date);
        } else {
            return null;
        }
    }

    public long id;

    public int senderId;

    /**
     * Holds the int from the model type's getValue rather than the type itself, so it can go
     * straight into Bser tag 3.
     */
    public int type;

    /**
     * Kept as a double and written with writeDouble at tag 4, matching the getDouble read in
     * parse.
     */
    public double amount;

    public String title;

    public int catId;

    public int sourceId;

    public long ddate;

    public long date;

    /**
     * Tags 1 to 9 must match serialize in number and type. ddate at tag 8 and date at tag 9 are
     * both longs, so swapping their tags on one side would silently exchange the two values.
     */
    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getLong(1);
        this.senderId = values.getInt(2);
        this.type = values.getInt(3);
        this.amount = values.getDouble(4);
        this.title = values.getString(5);
        this.catId = values.getInt(6);
        this.sourceId = values.getInt(7);
        this.ddate = values.getLong(8);
        this.date = values.getLong(9);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        writer.writeInt(2, this.senderId);
        writer.writeInt(3, this.type);
        writer.writeDouble(4, this.amount);
        writer.writeString(5, this.title);
        writer.writeInt(6, this.catId);
        writer.writeInt(7, this.sourceId);
        writer.writeLong(8, this.ddate);
        writer.writeLong(9, this.date);
    }

    @Override
    public String getEngineSearch() {
        return this.title;
    }

    @Override
    public long getEngineId() {
        return this.id;
    }

    /**
     * All four accessors return null because a transaction here has no JSON type, parent, quote or
     * public flag.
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

    /**
     * Sorting uses date, not ddate.
     */
    @Override
    public long getEngineSort() {
        return this.date;
    }

    public static final BserCreator<WgTransVM> CREATOR = WgTransVM::new;
}
