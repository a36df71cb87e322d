/*
 * Holds a task record as a list-engine item that round-trips through Bser bytes. Instances come
 * from a WgTaskModel through create, or from bytes through fromBytes or CREATOR, which hand an
 * empty object to parse. The engine identifies a task by id, orders tasks by date and searches
 * them by title. memberId is the one optional field, and it shapes both serialize and parse.
 */
package im.actor.core.modules.workgroup.view.entity;

import im.actor.core.modules.workgroup.storage.WgTaskModel;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;

public class WgTaskVM extends BserObject implements ListEngineItem {

    public static WgTaskVM fromBytes(byte[] data) throws IOException {
        return Bser.parse(new WgTaskVM(), data);
    }

    private WgTaskVM() {

    }

    public WgTaskVM(long id, int senderId, String title, String description, int status, long listId, Long memberId, long date) {
        this.id = id;
        this.senderId = senderId;
        this.title = title;
        this.description = description;
        this.status = status;
        this.listId = listId;
        this.memberId = memberId;
        this.date = date;
    }

    /**
     * Returns null for a null source; otherwise it copies all eight fields, including a null
     * memberId.
     */
    public static WgTaskVM create(WgTaskModel source) {
        if (source != null)
            return new WgTaskVM(source.id, source.senderId, source.title, source.description, source.status, source.listId, source.memberId, source.date);
        else
            return null;
    }

    public long id;

    public int senderId;

    public String title;

    public String description;

    public int status;

    public long listId;

    /**
     * Boxed so that a task without a member can be held as null rather than as a sentinel number.
     */
    public Long memberId;

    public long date;

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getLong(1);
        this.senderId = values.getInt(2);
        this.title = values.getString(3);
        this.description = values.getString(4);
        this.status = values.getInt(5);
        this.listId = values.getLong(6);
        // Read with optLong rather than getLong because serialize may leave tag 7 out.
        this.memberId = values.optLong(7);
        this.date = values.getLong(8);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        writer.writeInt(2, this.senderId);
        writer.writeString(3, this.title);
        writer.writeString(4, this.description);
        writer.writeInt(5, this.status);
        writer.writeLong(6, this.listId);
        // Tag 7 is written only for a non-null memberId. For example, a task with no member is
        // written as tags 1 to 6 and 8 only.
        if (this.memberId != null) {
            writer.writeLong(7, this.memberId);
        }
        writer.writeLong(8, this.date);
    }

    @Override
    public String getEngineSearch() {
        return this.title;
    }

    @Override
    public long getEngineId() {
        return id;
    }

    /**
     * No JSON type, parent, quote or public flag applies to a task, so these four accessors return
     * null.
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
        return date;
    }

    public static final BserCreator<WgTaskVM> CREATOR = new BserCreator<WgTaskVM>() {
        public WgTaskVM createInstance() {
            return new WgTaskVM();
        }
    };
}
