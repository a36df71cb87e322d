/*
 * Represents a file message. It reads the file reference, mime type, thumbnail and optional
 * caption out of a document wire message, and it builds that wire message for a new file.
 * createRemoteDocument and document produce the message, and the constructor reads it back.
 * removeCaption rebuilds the message without the caption, so the stored form stays in step with
 * the fields.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiDocumentEx;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiFileLocation;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

import java.net.URLConnection;
import java.util.ArrayList;

public class DocumentContent extends AbsContent {

    public static DocumentContent createRemoteDocument(FileReference reference, FastThumb fastThumb, String caption) {
        // Passes no extension and no mime type, so the type is guessed from the file name.
        return new DocumentContent(new ContentRemoteContainer(document(reference, fastThumb, null, caption, null)));
    }

    /**
     * The wire form of an uploaded file; without a mime type it is guessed from the file name.
     */
    static ApiDocumentMessage document(FileReference reference, FastThumb fastThumb, ApiDocumentEx ext, String caption, String mimeType) {
        // guessContentTypeFromName returns null for a name it does not recognise, and that null
        // falls back to application/octet-stream below.
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(reference.getFileName());
        }
        // A caption is sent as a nested ApiTextMessage with an empty list, and a null caption
        // leaves that slot null.
        return new ApiDocumentMessage(reference.getFileId(), reference.getAccessHash(), reference.getFileSize(),
                reference.getFileName(), mimeType != null ? mimeType : "application/octet-stream",
                fastThumb != null ? fastThumb.toApi() : null, ext,
                caption != null ? new ApiTextMessage(caption, new ArrayList<>()) : null);
    }

    private final FileSource source;
    private final String mimeType;
    private final FastThumb fastThumb;
    private TextContent caption;

    public DocumentContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        ApiDocumentMessage doc = (ApiDocumentMessage) contentContainer.getMessage();
        // The source is always a FileRemoteSource built from the message's file id, access hash,
        // name and size.
        source = new FileRemoteSource(new FileReference(new ApiFileLocation(doc.getFileId(), doc.getAccessHash()),
                doc.getName(), doc.getFileSize()));
        mimeType = doc.getMimeType();
        fastThumb = doc.getThumb() != null ? new FastThumb(doc.getThumb()) : null;
        // The caption becomes its own TextContent, wrapped around the nested text message.
        caption = doc.getCaption() != null ? new TextContent(new ContentRemoteContainer(doc.getCaption())) : null;
    }

    public FileSource getSource() {
        return source;
    }

    public String getName() {
        return source.getFileName();
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The file name's extension in lower case, or "" when the name has none.
     */
    public String getExt() {
        String name = getName();
        // Takes the text after the last dot. "Report.PDF" gives "pdf", "archive.tar.gz" gives
        // "gz", and a name ending in a dot gives "". A null name also gives "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public FastThumb getFastThumb() {
        return fastThumb;
    }

    public TextContent getCaption() {
        return caption;
    }

    /**
     * Drops the caption from this content and from the wire message it is sent as.
     */
    public void removeCaption() {
        // Every other field is copied from the current message, so only the caption changes. The
        // field is cleared as well, so that getCaption agrees with the stored form.
        ApiDocumentMessage doc = (ApiDocumentMessage) getContentContainer().getMessage();
        setContentContainer(new ContentRemoteContainer(new ApiDocumentMessage(doc.getFileId(), doc.getAccessHash(),
                doc.getFileSize(), doc.getName(), doc.getMimeType(), doc.getThumb(), doc.getExt(), null)));
        caption = null;
    }
}
