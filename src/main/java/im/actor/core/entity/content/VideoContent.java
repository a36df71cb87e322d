/*
 * A video message is a document message whose extension holds the width, height and duration.
 * createRemoteVideo builds the document with a video extension, a caption and a MIME type, then
 * reads it back through the constructor, which copies the three values.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiDocumentExVideo;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

public class VideoContent extends DocumentContent {

    public static VideoContent createRemoteVideo(FileReference reference, int w, int h, int duration, FastThumb fastThumb, String caption, String mimeType) {
        return new VideoContent(new ContentRemoteContainer(document(reference, fastThumb, new ApiDocumentExVideo(w, h, duration), caption, mimeType)));
    }

    private final int w;
    private final int h;
    private final int duration;

    public VideoContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        // The casts expect a document message with a video extension; any other kind throws
        // ClassCastException.
        ApiDocumentExVideo video = (ApiDocumentExVideo) ((ApiDocumentMessage) contentContainer.getMessage()).getExt();
        w = video.getW();
        h = video.getH();
        duration = video.getDuration();
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getDuration() {
        return duration;
    }
}
