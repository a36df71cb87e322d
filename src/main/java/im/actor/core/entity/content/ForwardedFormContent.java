/*
 * Carries a filled form into a chat as a JSON message, together with the documents attached to it.
 * create builds the JSON and stores each attachment as AbsContent's stored bytes in Base64, keyed
 * by its id as a string. The constructor reverses this, so each attachment comes back as the full
 * stored document message. Form name, form data and schema are plain strings, while sender and
 * date are present only when given.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A form entry forwarded into a chat: {"dataType": "forwarded_form", "data": {"formName", "formData",
 * "schema", "senderId"?, "date"?, "attachments": {engine id: stored document content in Base64}}}
 */
public class ForwardedFormContent extends AbsContent {

    public static final String DATA_TYPE = "forwarded_form";

    public static ForwardedFormContent create(String formName, String formData, String schema, Integer senderId, Long date,
                                              Map<Long, DocumentContent> attachments) throws JSONException, IOException {
        JSONObject files = new JSONObject();
        for (Map.Entry<Long, DocumentContent> e : attachments.entrySet()) {
            // Null attachments are skipped, so they do not reappear after parsing. Each map key
            // becomes its decimal string, so 42 becomes "42".
            if (e.getValue() != null) {
                files.put(String.valueOf(e.getKey()), Base64.getEncoder().encodeToString(AbsContent.serialize(e.getValue())));
            }
        }
        JSONObject data = new JSONObject();
        data.put("formName", formName);
        data.put("formData", formData);
        data.put("schema", schema);
        if (senderId != null) {
            data.put("senderId", senderId);
        }
        if (date != null) {
            data.put("date", date);
        }
        data.put("attachments", files);
        JSONObject obj = new JSONObject();
        obj.put("dataType", DATA_TYPE);
        obj.put("data", data);
        // Goes through the constructor, so the content is parsed back from the JSON just built, in
        // the same way a received one would be.
        return new ForwardedFormContent(new ContentRemoteContainer(Zip.createApiJsonMessage(obj.toString())));
    }

    private final String rawJson;
    private final String formName;
    private final String formData;
    private final String schema;
    private final Integer senderId;
    private final Long date;
    /**
     * Filled only by the constructor, and getAttachments hands out this same map.
     */
    private final HashMap<Long, DocumentContent> attachments = new HashMap<>();

    public ForwardedFormContent(ContentRemoteContainer contentContainer) throws JSONException, IOException {
        super(contentContainer);
        rawJson = Zip.getRawJson((ApiJsonMessage) contentContainer.getMessage());
        JSONObject data = new JSONObject(rawJson).getJSONObject("data");
        formName = data.optString("formName");
        formData = data.optString("formData");
        schema = data.optString("schema");
        // has() tells an absent sender or date, which stays null, apart from a present one.
        senderId = data.has("senderId") ? data.getInt("senderId") : null;
        date = data.has("date") ? data.getLong("date") : null;
        JSONObject files = data.optJSONObject("attachments");
        if (files != null) {
            for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                String key = it.next();
                // A non-numeric key throws NumberFormatException, and an attachment that does not
                // parse to a DocumentContent throws ClassCastException. Either failure escapes the
                // constructor, so AbsContent.fromMessage keeps the whole message as plain content.
                attachments.put(Long.parseLong(key), (DocumentContent) AbsContent.parse(Base64.getDecoder().decode(files.getString(key))));
            }
        }
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getFormName() {
        return formName;
    }

    public String getFormData() {
        return formData;
    }

    public String getSchema() {
        return schema;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public Long getDate() {
        return date;
    }

    public HashMap<Long, DocumentContent> getAttachments() {
        return attachments;
    }
}
