package im.actor.core.entity.content.internal;

import im.actor.core.api.ApiMessage;

/**
 * The wire message a content was read from, kept so that the content is sent and stored as it came.
 */
public class ContentRemoteContainer {

    private final ApiMessage message;

    public ContentRemoteContainer(ApiMessage message) {
        this.message = message;
    }

    public ApiMessage getMessage() {
        return message;
    }
}
