/*
 * A photo message is a document message whose extension holds the width and height.
 * createRemotePhoto builds that message through the inherited document helper and reads it back
 * with the constructor, which copies w and h out of the extension.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiDocumentExPhoto;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

public class PhotoContent extends DocumentContent {

    public static PhotoContent createRemotePhoto(FileReference reference, int w, int h, FastThumb fastThumb, String caption) {
        return new PhotoContent(new ContentRemoteContainer(document(reference, fastThumb, new ApiDocumentExPhoto(w, h), caption, null)));
    }

    private final int w;
    private final int h;

    public PhotoContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        // The casts expect a document message with a photo extension; any other message throws
        // ClassCastException.
        ApiDocumentExPhoto photo = (ApiDocumentExPhoto) ((ApiDocumentMessage) contentContainer.getMessage()).getExt();
        w = photo.getW();
        h = photo.getH();
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
