/*
 * An admin tag record, sent as a JSON message with dataType admin_tag. The constructor parses the
 * title from the data object into a public field, while getRawJson decodes the message again on
 * each call.
 */
package im.actor.core.entity.content.system;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.HashMap;

/**
 * {"dataType": "admin_tag", "data": {"title": ...}}
 */
public class AdminTagContent extends AbsContent implements EntityContent<AdminTagContent> {

    public static final String DATA_TYPE = "admin_tag";

    public String title;

    public AdminTagContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        // A missing title gives an empty string, but a missing data object throws JSONException.
        title = new JSONObject(getRawJson()).getJSONObject("data").optString("title");
    }

    public String getRawJson() {
        // The text is not cached, so every call decodes the wire message through Zip.getRawJson.
        return Zip.getRawJson((ApiJsonMessage) getContentContainer().getMessage());
    }

    @Override
    public HashMap<String, Object> diff(AdminTagContent model) {
        return null;
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }
}
