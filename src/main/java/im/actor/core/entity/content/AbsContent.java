/*
 * Maps wire messages to typed content objects and stores content as bytes. serialize wraps a
 * content's wire message in a Bser record tagged with kind 1. parse checks that tag and passes the
 * message to fromMessage, which picks a subclass by the message class, by the document or service
 * extension, or by the JSON dataType. The chosen subclass reads its fields from the shared
 * container. If nothing matches or a subclass constructor throws, the result is a plain AbsContent
 * around the same message, so no message is dropped while parsing.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiDocumentExPhoto;
import im.actor.core.api.ApiDocumentExVideo;
import im.actor.core.api.ApiDocumentExVoice;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiJsonMessage;
import im.actor.core.api.ApiMessage;
import im.actor.core.api.ApiServiceExGroupAct;
import im.actor.core.api.ApiServiceMessage;
import im.actor.core.api.ApiStickerMessage;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.entity.ContentType;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.core.entity.content.system.AdminSourceContent;
import im.actor.core.entity.content.system.AdminTagContent;
import im.actor.core.entity.content.system.AdminTaskListContent;
import im.actor.core.entity.content.system.FormContent;
import im.actor.core.entity.content.system.PresentContent;
import im.actor.core.entity.content.system.TaskContent;
import im.actor.core.entity.content.system.TimeTrackContent;
import im.actor.core.entity.content.system.TransactionContent;
import im.actor.runtime.Zip;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.bser.DataOutput;
import im.actor.runtime.json.JSONObject;

import java.io.IOException;

/**
 * A message's content. Each kind reads itself from the wire message it holds, so a content is
 * stored and sent back as its wire message. Content of a kind this client does not know stays a
 * plain AbsContent around its message.
 */
public class AbsContent {

    /**
     * Stored form: field 1 is the container kind (1, a wire message), field 2 the wire message in
     * its container form.
     */
    public static byte[] serialize(AbsContent content) throws IOException {
        // Only the wire message is written. Any field a subclass derives is rebuilt from that
        // message on parse, so a value held only in a subclass field is not stored.
        DataOutput out = new DataOutput();
        BserWriter writer = new BserWriter(out);
        writer.writeInt(1, 1);
        writer.writeBytes(2, content.getContentContainer().getMessage().buildContainer());
        return out.toByteArray();
    }

    public static AbsContent parse(byte[] data) throws IOException {
        BserValues values = new BserValues(data);
        // serialize writes kind 1 and no other kind, so any other value is rejected with an
        // IOException.
        if (values.getInt(1) != 1) {
            throw new IOException("Unknown content container");
        }
        return fromMessage(ApiMessage.fromBytes(values.getBytes(2)));
    }

    public static AbsContent fromMessage(ApiMessage message) {
        ContentRemoteContainer container = new ContentRemoteContainer(message);
        try {
            if (message instanceof ApiTextMessage) {
                return new TextContent(container);
            } else if (message instanceof ApiDocumentMessage) {
                ApiDocumentMessage doc = (ApiDocumentMessage) message;
                // Photo, video and voice extensions each get their own kind. A document with no
                // extension, or with another extension, falls through to DocumentContent.
                if (doc.getExt() instanceof ApiDocumentExPhoto) {
                    return new PhotoContent(container);
                } else if (doc.getExt() instanceof ApiDocumentExVideo) {
                    return new VideoContent(container);
                } else if (doc.getExt() instanceof ApiDocumentExVoice) {
                    return new VoiceContent(container);
                }
                return new DocumentContent(container);
            } else if (message instanceof ApiServiceMessage) {
                // Only a service message with a group action becomes ServiceGroupAct; every other
                // service message becomes ServiceContent.
                if (((ApiServiceMessage) message).getExt() instanceof ApiServiceExGroupAct) {
                    return new ServiceGroupAct(container);
                }
                return new ServiceContent(container);
            } else if (message instanceof ApiStickerMessage) {
                return new StickerContent(container);
            } else if (message instanceof ApiJsonMessage) {
                // A JSON message is unpacked with Zip.getRawJson and dispatched on its top-level
                // dataType field. ContactContent and ForwardedFormContent then parse the same JSON
                // again in their own constructors.
                String dataType = new JSONObject(Zip.getRawJson((ApiJsonMessage) message)).optString("dataType");
                switch (ContentType.fromDataType(dataType)) {
                    case TASK:
                        return new TaskContent(container);
                    case TRANSACTION:
                        return new TransactionContent(container);
                    case FORM:
                        return new FormContent(container);
                    case ADMIN_TAG:
                        return new AdminTagContent(container);
                    case ADMIN_TASK_LIST:
                        return new AdminTaskListContent(container);
                    case ADMIN_SOURCE:
                        return new AdminSourceContent(container);
                    case LONGPOST:
                        return new LongPostContent(container);
                    case FORWARDED_FORM:
                        return new ForwardedFormContent(container);
                    case TIME_TRACK:
                        return new TimeTrackContent(container);
                    case VOUCHER:
                        return new VoucherContent(container);
                    case PRESENT:
                        return new PresentContent(container);
                    case CONTACT:
                        return new ContactContent(container);
                    case LOCATION:
                        return new LocationContent(container);
                    case USER:
                        return new UserContent(container);
                    default:
                        return new JsonContent(container);
                }
            }
        } catch (Exception e) {
            // A message whose body does not read as its kind is kept as it came.
        }
        // Reached when the message is of a class not listed above, or when a subclass constructor
        // threw. Either way the caller still gets a content that serialize can store.
        return new AbsContent(container);
    }

    /**
     * The wire message this content stands for; serialize stores only this.
     */
    private ContentRemoteContainer contentContainer;

    public AbsContent(ContentRemoteContainer contentContainer) {
        this.contentContainer = contentContainer;
    }

    public ContentRemoteContainer getContentContainer() {
        return contentContainer;
    }

    /**
     * Lets a subclass swap in a new wire message, as DocumentContent.removeCaption does, so that
     * the stored form follows the edit.
     */
    protected void setContentContainer(ContentRemoteContainer contentContainer) {
        this.contentContainer = contentContainer;
    }
}
