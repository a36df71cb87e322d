/*
 * A present record, sent as a JSON message with dataType present. Unlike the admin contents, its
 * constructor parses nothing and declares no JSONException, so the data is reached only as text
 * through getRawJson.
 */
package im.actor.core.entity.content.system;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;

import java.util.HashMap;

/**
 * {"dataType": "present", "data": {...}}
 */
public class PresentContent extends AbsContent implements EntityContent<PresentContent> {

    public static final String DATA_TYPE = "present";

    public PresentContent(ContentRemoteContainer contentContainer) {
        super(contentContainer);
    }

    /**
     * Decodes the message again on every call instead of keeping the text in a field.
     */
    public String getRawJson() {
        return Zip.getRawJson((ApiJsonMessage) getContentContainer().getMessage());
    }

    @Override
    public HashMap<String, Object> diff(PresentContent model) {
        return null;
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }
}
