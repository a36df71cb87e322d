/*
 * Wraps a JSON wire message and keeps its decoded JSON text, read once by Zip.getRawJson in the
 * constructor and returned unchanged by getRawJson.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;

public class JsonContent extends AbsContent {

    private final String rawJson;

    public JsonContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
        rawJson = Zip.getRawJson((ApiJsonMessage) contentContainer.getMessage());
    }

    public String getRawJson() {
        return rawJson;
    }
}
