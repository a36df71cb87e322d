/*
 * Reduces a message's content to a ContentType and one line of text, and stores that pair as a
 * two-field Bser record. fromContent picks the kind by instanceof tests and takes the text from
 * the content itself, such as the message text, a file name, a long post's title or a service
 * text. fromBytes, parse and serialize move the pair to and from bytes, with the kind stored as
 * its integer value.
 */
package im.actor.core.entity;

import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.ContactContent;
import im.actor.core.entity.content.DocumentContent;
import im.actor.core.entity.content.ForwardedFormContent;
import im.actor.core.entity.content.JsonContent;
import im.actor.core.entity.content.LocationContent;
import im.actor.core.entity.content.LongPostContent;
import im.actor.core.entity.content.PhotoContent;
import im.actor.core.entity.content.ServiceContent;
import im.actor.core.entity.content.ServiceGroupAct;
import im.actor.core.entity.content.StickerContent;
import im.actor.core.entity.content.TextContent;
import im.actor.core.entity.content.UserContent;
import im.actor.core.entity.content.VideoContent;
import im.actor.core.entity.content.VoucherContent;
import im.actor.core.entity.content.VoiceContent;
import im.actor.core.entity.content.system.EntityContent;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * What a message is about in short: its kind and a text (the message text, a file name, a service
 * text), as notifications and dialog lists show it.
 */
public class ContentDescription extends BserObject {

    public static ContentDescription fromBytes(byte[] data) throws IOException {
        return Bser.parse(new ContentDescription(), data);
    }

    public static ContentDescription fromContent(AbsContent content) {
        // The tests run in order and the first match wins, so the order decides the kind of any
        // content that matches more than one class. Content that matches none falls through to
        // UNSUPPORTED with empty text.
        if (content instanceof TextContent) {
            return new ContentDescription(ContentType.TEXT, ((TextContent) content).getText());
        } else if (content instanceof PhotoContent) {
            return new ContentDescription(ContentType.PHOTO, ((PhotoContent) content).getName());
        } else if (content instanceof VideoContent) {
            return new ContentDescription(ContentType.VIDEO, ((VideoContent) content).getName());
        } else if (content instanceof VoiceContent) {
            return new ContentDescription(ContentType.VOICE, ((VoiceContent) content).getName());
        } else if (content instanceof DocumentContent) {
            DocumentContent doc = (DocumentContent) content;
            String mime = doc.getMimeType();
            // An audio/ MIME type wins over the extension. A document with mime "audio/mpeg" and
            // ext "gif" becomes MUSIC, a non-audio one with ext "gif" becomes ANIMATION, and any
            // other becomes DOCUMENT; a null MIME type skips the music test.
            return new ContentDescription(mime != null && mime.startsWith("audio/") ? ContentType.MUSIC
                    : "gif".equals(doc.getExt()) ? ContentType.ANIMATION : ContentType.DOCUMENT, doc.getName());
        } else if (content instanceof ServiceGroupAct) {
            // Group acts are tested ahead of ServiceContent, so they get SERVICE_ACT even if they
            // would also match the ServiceContent test below.
            return new ContentDescription(ContentType.SERVICE_ACT, ((ServiceGroupAct) content).getCompatText());
        } else if (content instanceof ServiceContent) {
            return new ContentDescription(ContentType.SERVICE, ((ServiceContent) content).getCompatText());
        } else if (content instanceof StickerContent) {
            return new ContentDescription(ContentType.STICKER, "");
        } else if (content instanceof ContactContent) {
            return new ContentDescription(ContentType.CONTACT, ((ContactContent) content).getName());
        } else if (content instanceof LocationContent) {
            return new ContentDescription(ContentType.LOCATION, "");
        } else if (content instanceof UserContent) {
            return new ContentDescription(ContentType.USER, "");
        } else if (content instanceof LongPostContent) {
            return new ContentDescription(ContentType.LONGPOST, ((LongPostContent) content).getTitle());
        } else if (content instanceof ForwardedFormContent) {
            return new ContentDescription(ContentType.FORWARDED_FORM, ((ForwardedFormContent) content).getFormName());
        } else if (content instanceof EntityContent) {
            // Entity content is classed by its data type through ContentType.fromDataType: "task"
            // gives TASK, "voucher" gives VOUCHER, and a null or unlisted type gives JSON. The
            // text stays empty.
            return new ContentDescription(ContentType.fromDataType(((EntityContent<?>) content).getDataType()), "");
        } else if (content instanceof VoucherContent) {
            return new ContentDescription(ContentType.VOUCHER, ((VoucherContent) content).getName());
        } else if (content instanceof JsonContent) {
            // Raw JSON content gets JSON without its dataType being read.
            return new ContentDescription(ContentType.JSON, "");
        }
        return new ContentDescription(ContentType.UNSUPPORTED, "");
    }

    private ContentType contentType;
    private String text;

    public ContentDescription(ContentType contentType, String text) {
        this.contentType = contentType;
        this.text = text;
    }

    private ContentDescription() {
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getText() {
        return text;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // fromValue maps a stored number that has no matching kind to UNSUPPORTED, so an unknown
        // stored value does not make parsing fail.
        contentType = ContentType.fromValue(values.getInt(1));
        text = values.getString(2, "");
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, contentType.getValue());
        // A null text is stored as "", which parse also returns for a missing field 2, so null
        // text reads back as empty. contentType must be non-null because its value is written
        // unconditionally.
        writer.writeString(2, text != null ? text : "");
    }
}
