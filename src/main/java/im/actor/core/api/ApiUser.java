/*
 * Describes a user record exchanged as numbered fields. The constructor or parse fills the fields,
 * and parse looks each one up by its number, so the numbers need not be in order. serialize checks
 * that name is set, writes each optional field only when it is non-null, always writes id,
 * accessHash and createdDate, and finally replays any fields parse did not recognise, so unknown
 * data survives a read and write cycle.
 */
package im.actor.core.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

public class ApiUser extends BserObject {

    private int id;
    private long accessHash;
    private String name;
    private String localName;
    private String nick;
    /**
     * Null when field 5 was absent or zero; see parse.
     */
    private ApiSex sex;
    private ApiAvatar avatar;
    /**
     * The Boolean flags are tri-state: null means the field was not present, and the field is then
     * left out of serialize.
     */
    private Boolean isBot;
    private ApiMapValue ext;
    private Boolean isAdmin;
    private String verifiedInfo;
    private String surname;
    private String localSurname;
    private Boolean isDeleted;
    /**
     * Kept as a primitive, so an unset value is 0 rather than null.
     */
    private long createdDate;

    public ApiUser(int id, long accessHash, String name, String localName, String nick, ApiSex sex, ApiAvatar avatar, Boolean isBot, ApiMapValue ext, Boolean isAdmin, String verifiedInfo, String surname, String localSurname, Boolean isDeleted, long createdDate) {
        this.id = id;
        this.accessHash = accessHash;
        this.name = name;
        this.localName = localName;
        this.nick = nick;
        this.sex = sex;
        this.avatar = avatar;
        this.isBot = isBot;
        this.ext = ext;
        this.isAdmin = isAdmin;
        this.verifiedInfo = verifiedInfo;
        this.surname = surname;
        this.localSurname = localSurname;
        this.isDeleted = isDeleted;
        this.createdDate = createdDate;
    }

    public ApiUser() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getInt(1);
        this.accessHash = values.getLong(2);
        this.name = values.getString(3);
        this.localName = values.optString(4);
        this.nick = values.optString(13);
        // Sex arrives as an int with 0 as the default for a missing field. 0 leaves sex null, so a
        // record with field 5 absent or set to 0 is written back without field 5.
        int _sex = values.getInt(5, 0);
        if (_sex != 0) {
            this.sex = ApiSex.parse(_sex);
        }
        this.avatar = values.optObj(8, new ApiAvatar());
        this.isBot = values.optBool(11);
        this.ext = values.optObj(20, new ApiMapValue());
        this.isAdmin = values.optBool(21);
        this.verifiedInfo = values.optString(22);
        this.surname = values.optString(18);
        this.localSurname = values.optString(15);
        this.isDeleted = values.optBool(6);
        // createdDate is read with getLong like id and accessHash, not with an opt reader, and
        // serialize writes it unconditionally.
        this.createdDate = values.getLong(23);
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.id);
        writer.writeLong(2, this.accessHash);
        // name is the only object field that must be set; a null name aborts serialization with an
        // IOException after fields 1 and 2 were already written.
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(3, this.name);
        if (this.localName != null) {
            writer.writeString(4, this.localName);
        }
        if (this.nick != null) {
            writer.writeString(13, this.nick);
        }
        if (this.sex != null) {
            // The enum goes out as getValue(), and parse turns the int back into an ApiSex with
            // ApiSex.parse.
            writer.writeInt(5, this.sex.getValue());
        }
        if (this.avatar != null) {
            writer.writeObject(8, this.avatar);
        }
        if (this.isBot != null) {
            writer.writeBool(11, this.isBot);
        }
        if (this.ext != null) {
            writer.writeObject(20, this.ext);
        }
        if (this.isAdmin != null) {
            writer.writeBool(21, this.isAdmin);
        }
        if (this.verifiedInfo != null) {
            writer.writeString(22, this.verifiedInfo);
        }
        if (this.surname != null) {
            writer.writeString(18, this.surname);
        }
        if (this.localSurname != null) {
            writer.writeString(15, this.localSurname);
        }
        if (this.isDeleted != null) {
            writer.writeBool(6, this.isDeleted);
        }
        writer.writeLong(23, this.createdDate);
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            // Unmapped entries are written after all known fields, keyed by their original
            // numbers.
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct User{";
        // accessHash is left out of the text form, and avatar is reduced to set or empty.
        res += "id=" + this.id;
        res += ", name=" + this.name;
        res += ", localName=" + this.localName;
        res += ", nick=" + this.nick;
        res += ", sex=" + this.sex;
        res += ", avatar=" + (this.avatar != null ? "set" : "empty");
        res += ", isBot=" + this.isBot;
        res += ", ext=" + this.ext;
        res += ", isAdmin=" + this.isAdmin;
        res += ", verifiedInfo=" + this.verifiedInfo;
        res += ", surname=" + this.surname;
        res += ", localSurname=" + this.localSurname;
        res += ", isDeleted=" + this.isDeleted;
        res += ", createdDate=" + this.createdDate;
        res += "}";
        return res;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public ApiAvatar getAvatar() {
        return this.avatar;
    }

    public long getCreatedDate() {
        return this.createdDate;
    }

    public ApiMapValue getExt() {
        return this.ext;
    }

    public int getId() {
        return this.id;
    }

    public String getLocalName() {
        return this.localName;
    }

    public String getLocalSurname() {
        return this.localSurname;
    }

    public String getName() {
        return this.name;
    }

    public String getNick() {
        return this.nick;
    }

    public ApiSex getSex() {
        return this.sex;
    }

    public String getSurname() {
        return this.surname;
    }

    public String getVerifiedInfo() {
        return this.verifiedInfo;
    }

    /**
     * The annotation fixes the JSON property name as isAdmin for this is-style getter, which
     * returns null when the flag was absent.
     */
    @JsonProperty("isAdmin")
    public Boolean isAdmin() {
        return this.isAdmin;
    }

    @JsonProperty("isBot")
    public Boolean isBot() {
        return this.isBot;
    }

    /**
     * Same naming rule as isAdmin and isBot; null means field 6 was not received.
     */
    @JsonProperty("isDeleted")
    public Boolean isDeleted() {
        return this.isDeleted;
    }
}
