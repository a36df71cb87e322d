/*
 * Represents a time-tracking entry as a list-engine item with Bser serialization. It is filled
 * either from a WgTimeTrackModel by create, or from bytes by fromBytes and CREATOR. The two byte
 * paths use the private empty constructor before parse sets the fields. The engine keys entries by
 * id, sorts them by date and searches their description. Tags 5 and 6 are read with fallbacks, so
 * records lacking them still get a value.
 */
package im.actor.core.modules.workgroup.view.entity;

import im.actor.core.modules.workgroup.storage.WgTimeTrackModel;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;

public class WgTimeTrackVM extends BserObject implements ListEngineItem {

    /**
     * Any IOException raised while parsing propagates to the caller.
     */
    public static WgTimeTrackVM fromBytes(byte[] data) throws IOException {
        return Bser.parse(new WgTimeTrackVM(), data);
    }

    private WgTimeTrackVM() {

    }

    public WgTimeTrackVM(long id, int senderId, long startDate, long endDate, int miscellaneousDuration, String description, long date) {
        this.id = id;
        this.senderId = senderId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.miscellaneousDuration = miscellaneousDuration;
        this.description = description;
        this.date = date;
    }

    /**
     * A null source returns null; otherwise every field is copied unchanged.
     */
    public static WgTimeTrackVM create(WgTimeTrackModel source) {
        if (source != null) {
            return new WgTimeTrackVM(source.id, source.senderId, source.startDate, source.endDate, source.miscellaneousDuration, source.description, source.date);
        } else {
            return null;
        }

    }

    public long id;

    public int senderId;

    public long startDate;

    public long endDate;

    public int miscellaneousDuration;

    public String description;

    public long date;

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getLong(1);
        this.senderId = values.getInt(2);
        this.startDate = values.getLong(3);
        this.endDate = values.getLong(4);
        // The two-argument reads supply 0 and a fallback string when tags 5 or 6 are absent,
        // unlike the other reads here, which take no default.
        this.miscellaneousDuration = values.getInt(5, 0);
        this.description = values.getString(6, "");
        this.date = values.getLong(7);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        writer.writeInt(2, this.senderId);
        writer.writeLong(3, this.startDate);
        writer.writeLong(4, this.endDate);
        writer.writeInt(5, this.miscellaneousDuration);
        writer.writeString(6, this.description);
        writer.writeLong(7, this.date);
    }

    @Override
    public String getEngineSearch() {
        return this.description;
    }

    @Override
    public long getEngineId() {
        return this.id;
    }

    /**
     * These four accessors return null because entries have no JSON type, parent, quote or public
     * flag.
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
        return this.date;
    }

    /**
     * The method reference targets the private no-argument constructor, which it can reach because
     * it sits inside the class.
     */
    public static final BserCreator<WgTimeTrackVM> CREATOR = WgTimeTrackVM::new;
}
