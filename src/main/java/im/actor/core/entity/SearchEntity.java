/*
 * Describes one searchable peer and stores it both as a Bser record and as an item of a list
 * engine. getEngineId keys the item by the peer's packed unique id, getEngineSort orders it by
 * order, and getEngineSearch matches queries against the title. The Bser layout holds the peer's
 * unique id, order, an optional avatar, the title and an optional group type in fields 1 to 5.
 * parse reads that layout and serialize writes it with the same numbering.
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
 * A chat or person the local search can find, kept in the search engine under the peer's unique
 * id. groupType is null when the search does not know it.
 */
public class SearchEntity extends BserObject implements ListEngineItem {

    public static SearchEntity fromBytes(byte[] data) throws IOException {
        return Bser.parse(new SearchEntity(), data);
    }

    /**
     * Creates empty instances through the private constructor, ready to be filled by parse.
     */
    public static final BserCreator<SearchEntity> CREATOR = SearchEntity::new;

    private Peer peer;
    private long order;
    private Avatar avatar;
    private String title;
    private GroupType groupType;

    public SearchEntity(Peer peer, long order, Avatar avatar, String title, GroupType groupType) {
        this.peer = peer;
        this.order = order;
        this.avatar = avatar;
        this.title = title;
        this.groupType = groupType;
    }

    private SearchEntity() {
    }

    public Peer getPeer() {
        return peer;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    @Override
    public long getEngineId() {
        return peer.getUniqueId();
    }

    @Override
    public long getEngineSort() {
        return order;
    }

    @Override
    public String getEngineSearch() {
        return title;
    }

    /**
     * Search items carry no JSON type, parent, quote or public flag, so each of these engine
     * properties returns null.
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
    public void parse(BserValues values) throws IOException {
        peer = Peer.fromUniqueId(values.getLong(1));
        order = values.getLong(2);
        ApiAvatar a = values.optObj(3, new ApiAvatar());
        avatar = a != null ? new Avatar(a) : null;
        // A missing title reads as "", which is also what serialize writes for a null title, so a
        // null title comes back as "" after a round trip.
        title = values.getString(4, "");
        Integer type = values.optInt(5);
        // When field 5 is absent the group type stays null, which marks it as unknown.
        groupType = type != null ? GroupType.fromValue(type) : null;
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, peer.getUniqueId());
        writer.writeLong(2, order);
        if (avatar != null) {
            writer.writeObject(3, avatar.toApi());
        }
        writer.writeString(4, title != null ? title : "");
        if (groupType != null) {
            writer.writeInt(5, groupType.getValue());
        }
    }
}
