/*
 * One present record: a random id, the sender, a start date and an optional end date. It is copied
 * from PresentModel and kept in list engines keyed by random_id and sorted by start date. Bser
 * fields 1 to 3 are always written, and field 4 only when an end date exists.
 */
package im.actor.core.modules.network.view.entity;

import im.actor.core.modules.network.storage.PresentModel;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;

public class PresentVM extends BserObject implements ListEngineItem {

    public static final BserCreator<PresentVM> CREATOR = PresentVM::new;

    public static PresentVM fromBytes(byte[] data) throws IOException {
        return Bser.parse(new PresentVM(), data);
    }

    public long random_id;
    public int sender_user_id;
    public long date;
    public Long end_date;

    private PresentVM() {

    }

    public PresentVM(long random_id, int sender_user_id, long date, Long end_date) {
        this.random_id = random_id;
        this.sender_user_id = sender_user_id;
        this.date = date;
        this.end_date = end_date;
    }

    public static PresentVM create(PresentModel model) {
        // A null model yields null instead of throwing.
        if (model != null) {
            return new PresentVM(model.random_id, model.sender_user_id,
                    model.date, model.end_date);
        }
        return null;
    }

    public long getTime() {
        // An open present counts as 0; for example, date 1000 and end_date 4600 give 3600.
        return end_date != null ? end_date - date : 0;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        random_id = values.getLong(1);
        sender_user_id = values.getInt(2);
        date = values.getLong(3);
        end_date = values.optLong(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, random_id);
        writer.writeInt(2, sender_user_id);
        writer.writeLong(3, date);
        // Field 4 is left out for an open present, since a null Long cannot be written as a long.
        if (end_date != null) {
            writer.writeLong(4, end_date);
        }
    }

    @Override
    public long getEngineId() {
        // random_id is the engine id, so records sharing a random_id end up in one row.
        return random_id;
    }

    @Override
    public String getEngineSearch() {
        return null;
    }

    @Override
    public long getEngineSort() {
        return date;
    }

    @Override
    public Boolean getForcePublic() {
        return null;
    }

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
}
