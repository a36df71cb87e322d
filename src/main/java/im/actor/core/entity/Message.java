/*
 * Holds one conversation message and moves it through Bser fields 1 to 20, storing the content as
 * bytes produced by AbsContent and the quote as a nested record. As a list-engine item it exposes
 * its quote rid, parent id, force-public flag and JSON data type, and has no search text. The like
 * and dislike flags are set apart from the constructor through setReactionFlags but are saved with
 * the message. The link preview metadata lives only in memory and is never serialized.
 */
package im.actor.core.entity;

import im.actor.core.api.ApiMapValue;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.JsonContent;
import im.actor.core.entity.content.system.EntityContent;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;
import im.actor.runtime.storage.ListEngineItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of a conversation, kept in the conversation's list engine under its rid and sorted by
 * sortDate.
 */
public class Message extends BserObject implements ListEngineItem {

    public static Message fromBytes(byte[] data) throws IOException {
        return Bser.parse(new Message(), data);
    }

    public static final BserCreator<Message> CREATOR = Message::new;

    private long rid;
    /**
     * sortDate orders the message within the conversation through getEngineSort; date is stored
     * alongside it but is not used for ordering here.
     */
    private long sortDate;
    private long date;
    private int senderId;
    private MessageState messageState;
    private Long seenAt;
    private Long seenByMeAt;
    private AbsContent content;
    private List<Reaction> reactions;
    private ApiMapValue ext;
    /**
     * Stored as given in field 11; parse reads 0 when the field is missing.
     */
    private int contentIndex;
    private MessageQuote quote;
    private Long parentId;
    private Boolean forcePublic;
    private Boolean isOneWay;
    private Integer receiverUserId;
    private boolean isEdited;
    private boolean isArchived;
    /**
     * Not set by the constructor: both flags start false and change only through setReactionFlags
     * or parse.
     */
    private boolean hasReactionLike;
    private boolean hasReactionDislike;
    /**
     * Not part of parse or serialize, so it is null on every message read from bytes.
     */
    private Object linkPreviewMetadata;

    public Message(long rid, long sortDate, long date, int senderId, MessageState messageState, Long seenAt,
                   Long seenByMeAt, AbsContent content, List<Reaction> reactions, ApiMapValue ext, int contentIndex,
                   MessageQuote quote, Long parentId, Boolean forcePublic, Boolean isOneWay, Integer receiverUserId,
                   boolean isEdited, boolean isArchived) {
        this.rid = rid;
        this.sortDate = sortDate;
        this.date = date;
        this.senderId = senderId;
        this.messageState = messageState;
        this.seenAt = seenAt;
        this.seenByMeAt = seenByMeAt;
        this.content = content;
        this.reactions = reactions;
        this.ext = ext;
        this.contentIndex = contentIndex;
        this.quote = quote;
        this.parentId = parentId;
        this.forcePublic = forcePublic;
        this.isOneWay = isOneWay;
        this.receiverUserId = receiverUserId;
        this.isEdited = isEdited;
        this.isArchived = isArchived;
    }

    private Message() {
    }

    public long getRid() {
        return rid;
    }

    public long getSortDate() {
        return sortDate;
    }

    public long getDate() {
        return date;
    }

    public int getSenderId() {
        return senderId;
    }

    public MessageState getMessageState() {
        return messageState;
    }

    public Long getSeenAt() {
        return seenAt;
    }

    public Long getSeenByMeAt() {
        return seenByMeAt;
    }

    public boolean isSeenByMe() {
        // True once any seen-by-me time is set; the time value itself plays no part.
        return seenByMeAt != null;
    }

    public AbsContent getContent() {
        return content;
    }

    public List<Reaction> getReactions() {
        return reactions;
    }

    public ApiMapValue getExt() {
        return ext;
    }

    public int getContentIndex() {
        return contentIndex;
    }

    public MessageQuote getQuote() {
        return quote;
    }

    @Override
    public Long getQuoteId() {
        return quote != null ? quote.getRid() : null;
    }

    @Override
    public Long getParentId() {
        return parentId;
    }

    @Override
    public Boolean getForcePublic() {
        return forcePublic;
    }

    public Boolean isOneWay() {
        return isOneWay;
    }

    public Integer getReceiverUserId() {
        return receiverUserId;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public boolean isArchived() {
        return isArchived;
    }

    /**
     * Known to the server: neither waiting to be sent nor failed.
     */
    public boolean isOnServer() {
        return messageState != MessageState.PENDING && messageState != MessageState.ERROR;
    }

    public boolean hasReactionLike() {
        return hasReactionLike;
    }

    public boolean hasReactionDislike() {
        return hasReactionDislike;
    }

    public void setReactionFlags(boolean hasReactionLike, boolean hasReactionDislike) {
        this.hasReactionLike = hasReactionLike;
        this.hasReactionDislike = hasReactionDislike;
    }

    public Object getLinkPreviewMetadata() {
        return linkPreviewMetadata;
    }

    public void setLinkPreviewMetadata(Object linkPreviewMetadata) {
        this.linkPreviewMetadata = linkPreviewMetadata;
    }

    @Override
    public long getEngineId() {
        return rid;
    }

    @Override
    public long getEngineSort() {
        return sortDate;
    }

    @Override
    public String getEngineSearch() {
        return null;
    }

    /**
     * The data type of a JSON message's content, null for other content.
     */
    @Override
    public String getJsonType() {
        if (content instanceof JsonContent) {
            try {
                // The raw JSON is parsed again on each call. A missing dataType key gives null
                // through the null fallback, and malformed JSON gives null through the catch.
                return new JSONObject(((JsonContent) content).getRawJson()).optString("dataType", null);
            } catch (JSONException e) {
                return null;
            }
        }
        // Entity content reports its own data type; any other content has none.
        return content instanceof EntityContent ? ((EntityContent<?>) content).getDataType() : null;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        rid = values.getLong(1);
        sortDate = values.getLong(2);
        date = values.getLong(3);
        senderId = values.getInt(4);
        // The state is stored as its ordinal. Reordering the MessageState constants therefore
        // changes what saved messages mean, and a stored number past the last constant throws
        // ArrayIndexOutOfBoundsException.
        messageState = MessageState.values()[values.getInt(5)];
        // The opt readers used for fields 6, 7, 10 and 12 to 16 give null when a field is absent,
        // which matches serialize skipping those fields when they are null.
        seenAt = values.optLong(6);
        seenByMeAt = values.optLong(7);
        content = AbsContent.parse(values.getBytes(8));
        // A blank Reaction is added for each entry of field 9 before getRepeatedObj is given the
        // list. The list itself, not the call's result, becomes reactions; with no entries it is
        // empty, not null.
        reactions = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(9); i++) {
            reactions.add(new Reaction());
        }
        values.getRepeatedObj(9, reactions);
        ext = values.optObj(10, new ApiMapValue());
        contentIndex = values.getInt(11, 0);
        byte[] q = values.optBytes(12);
        // Field 12 is read as raw bytes and decoded by MessageQuote.fromBytes; no bytes means no
        // quote.
        quote = q != null ? MessageQuote.fromBytes(q) : null;
        parentId = values.optLong(13);
        forcePublic = values.optBool(14);
        isOneWay = values.optBool(15);
        receiverUserId = values.optInt(16);
        // Flags 17 to 20 fall back to false when absent.
        isEdited = values.getBool(17, false);
        isArchived = values.getBool(18, false);
        hasReactionLike = values.getBool(19, false);
        hasReactionDislike = values.getBool(20, false);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, rid);
        writer.writeLong(2, sortDate);
        writer.writeLong(3, date);
        writer.writeInt(4, senderId);
        // Writes the ordinal that parse uses to index MessageState.values(); a null state fails
        // here.
        writer.writeInt(5, messageState.ordinal());
        if (seenAt != null) {
            writer.writeLong(6, seenAt);
        }
        if (seenByMeAt != null) {
            writer.writeLong(7, seenByMeAt);
        }
        // Content is written unconditionally, as the bytes AbsContent.serialize returns, and parse
        // hands those bytes to AbsContent.parse.
        writer.writeBytes(8, AbsContent.serialize(content));
        // A null reaction list writes no field 9, and parse then returns an empty list, so null
        // becomes empty after a round trip.
        if (reactions != null) {
            writer.writeRepeatedObj(9, reactions);
        }
        if (ext != null) {
            writer.writeObject(10, ext);
        }
        writer.writeInt(11, contentIndex);
        if (quote != null) {
            writer.writeObject(12, quote);
        }
        if (parentId != null) {
            writer.writeLong(13, parentId);
        }
        if (forcePublic != null) {
            writer.writeBool(14, forcePublic);
        }
        if (isOneWay != null) {
            writer.writeBool(15, isOneWay);
        }
        if (receiverUserId != null) {
            writer.writeInt(16, receiverUserId);
        }
        // The four flags are always written, so a saved message carries them even when they are
        // false.
        writer.writeBool(17, isEdited);
        writer.writeBool(18, isArchived);
        writer.writeBool(19, hasReactionLike);
        writer.writeBool(20, hasReactionDislike);
    }
}
