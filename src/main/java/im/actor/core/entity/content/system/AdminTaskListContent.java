/*
 * An admin task list record, sent as a JSON message with dataType admin_task_list. Its title is
 * parsed once from the data object into a public field, and the JSON text itself is decoded anew
 * on each getRawJson call.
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
 * {"dataType": "admin_task_list", "data": {"title": ...}}
 */
public class AdminTaskListContent extends AbsContent implements EntityContent<AdminTaskListContent> {

    public static final String DATA_TYPE = "admin_task_list";

    public String title;

    public AdminTaskListContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        // getRawJson reads getContentContainer, so this line depends on super having received the
        // container first. A missing title becomes empty; a missing data object throws
        // JSONException.
        title = new JSONObject(getRawJson()).getJSONObject("data").optString("title");
    }

    public String getRawJson() {
        return Zip.getRawJson((ApiJsonMessage) getContentContainer().getMessage());
    }

    @Override
    public HashMap<String, Object> diff(AdminTaskListContent model) {
        return null;
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }
}
