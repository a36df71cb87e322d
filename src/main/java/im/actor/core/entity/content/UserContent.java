/*
 * Keeps the decoded JSON text of a JSON wire message, read once in the constructor; none of its
 * fields are parsed here.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;

public class UserContent extends AbsContent {

    private final String rawJson;

    public UserContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        rawJson = Zip.getRawJson((ApiJsonMessage) contentContainer.getMessage());
    }

    public String getRawJson() {
        return rawJson;
    }
}
