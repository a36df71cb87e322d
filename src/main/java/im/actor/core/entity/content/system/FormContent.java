/*
 * Wraps a form definition as "wg_form" content, storing a JSON array of field descriptions under
 * data.content.fields. create nests the array two objects deep and parses the result back through
 * fromJson. The returned instance is therefore built by the same constructor as received content.
 * That constructor walks the same two levels to extract the array.
 */
package im.actor.core.entity.content.system;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONArray;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.HashMap;

/**
 * {
 * “dataType”:  “wg_form”,
 * “data”: {
 * “content: {
 * “fields”: [
 * ]
 * }
 * }
 * }
 */
public class FormContent extends AbsContent implements EntityContent<FormContent> {

    public static final String DATA_TYPE = "wg_form";

    private JSONArray fields;

    public static FormContent create(JSONArray fields) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("dataType", DATA_TYPE);

            JSONObject contentJs = new JSONObject();
            contentJs.put("fields", fields);
            JSONObject contentWrap = new JSONObject();
            contentWrap.put("content", contentJs);
            obj.put("data", contentWrap);
            return FormContent.fromJson(obj.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static FormContent fromJson(String rawJson) throws JSONException {
        return new FormContent(new ContentRemoteContainer(Zip.createApiJsonMessage(rawJson)));
    }

    public FormContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        // Both the "data" object and its inner "content" object are read with getJSONObject, so
        // they are expected to exist. Only "fields" is read with an optional accessor, so callers
        // should allow for it being absent.
        JSONObject o = new JSONObject(getRawJson()).getJSONObject("data");
        o = o.getJSONObject("content");
        this.fields = o.optJSONArray("fields");
    }

    public String getRawJson() {
        return Zip.getRawJson((ApiJsonMessage) getContentContainer().getMessage());
    }

    @Override
    public HashMap<String, Object> diff(FormContent model) {
        return null;
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }

    public JSONArray getFields() {
        return fields;
    }
}
