/*
 * Stores one contact both as a Bser record and as a list-engine item. The uid is the engine id,
 * sortKey is the engine sort and completeName is the search text, while the JSON, parent, quote
 * and force-public hooks all return null. parse and serialize use fields 1 to 5, with the avatar
 * as an optional nested ApiAvatar.
 */
package im.actor.core.entity;

import im.actor.core.api.ApiAvatar;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;

/**
 * A user of the contact list, kept in the contacts engine under the user's id.
 */
public class Contact extends BserObject implements ListEngineItem {

    public static Contact fromBytes(byte[] data) throws IOException {
        return Bser.parse(new Contact(), data);
    }

    public static final BserCreator<Contact> CREATOR = Contact::new;

    private int uid;
    /**
     * Position of the contact in the list; it is only passed through to getEngineSort and is not
     * derived here.
     */
    private long sortKey;
    private Avatar avatar;
    private String name;
    private String completeName;

    public Contact(int uid, long sortKey, Avatar avatar, String name, String completeName) {
        this.uid = uid;
        this.sortKey = sortKey;
        this.avatar = avatar;
        this.name = name;
        this.completeName = completeName;
    }

    private Contact() {
    }

    public int getUid() {
        return uid;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getCompleteName() {
        return completeName;
    }

    @Override
    public long getEngineId() {
        return uid;
    }

    @Override
    public long getEngineSort() {
        return sortKey;
    }

    @Override
    public String getEngineSearch() {
        return completeName;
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

    @Override
    public Boolean getForcePublic() {
        return null;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        uid = values.getInt(1);
        sortKey = values.getLong(2);
        // optObj yields null when field 3 is absent, so a contact saved without an avatar reads
        // back with a null avatar, not an empty one.
        ApiAvatar a = values.optObj(3, new ApiAvatar());
        avatar = a != null ? new Avatar(a) : null;
        // Missing names read as empty strings. Because serialize writes null names as "", a null
        // name comes back as "" after a round trip.
        name = values.getString(4, "");
        completeName = values.getString(5, "");
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, uid);
        writer.writeLong(2, sortKey);
        if (avatar != null) {
            writer.writeObject(3, avatar.toApi());
        }
        writer.writeString(4, name != null ? name : "");
        writer.writeString(5, completeName != null ? completeName : "");
    }
}
