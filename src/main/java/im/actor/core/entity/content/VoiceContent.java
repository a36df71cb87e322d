/*
 * A voice message is a document message whose extension carries the duration, which the
 * constructor copies once; only a voice extension passes the cast.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiDocumentExVoice;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;

public class VoiceContent extends DocumentContent {

    private final int duration;

    public VoiceContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        duration = ((ApiDocumentExVoice) ((ApiDocumentMessage) contentContainer.getMessage()).getExt()).getDuration();
    }

    public int getDuration() {
        return duration;
    }
}
