/*
 * Reads a shared contact out of a JSON message: a name, an optional Base64 photo, and lists of
 * phone numbers and e-mail addresses. All of it is parsed once in the constructor and kept
 * alongside the raw JSON.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONArray;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * {"dataType": "contact", "data": {"name": ..., "photo": base64 or absent, "phones": [...], "emails": [...]}}
 */
public class ContactContent extends AbsContent {

    private final String rawJson;
    private final String name;
    private final String photo64;
    private final List<String> phones = new ArrayList<>();
    private final List<String> emails = new ArrayList<>();

    public ContactContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        rawJson = Zip.getRawJson((ApiJsonMessage) contentContainer.getMessage());
        // Unlike the opt calls below, getJSONObject makes the data object required. A failure here
        // propagates as JSONException, which AbsContent.fromMessage catches.
        JSONObject data = new JSONObject(rawJson).getJSONObject("data");
        name = data.optString("name");
        // With an explicit null default, an absent photo stays null.
        photo64 = data.optString("photo", null);
        JSONArray p = data.optJSONArray("phones");
        // The null check in the loop condition turns a missing array into an empty list instead of
        // an error; the e-mail loop below does the same.
        for (int i = 0; p != null && i < p.length(); i++) {
            phones.add(p.getString(i));
        }
        JSONArray e = data.optJSONArray("emails");
        for (int i = 0; e != null && i < e.length(); i++) {
            emails.add(e.getString(i));
        }
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getName() {
        return name;
    }

    public String getPhoto64() {
        return photo64;
    }

    public List<String> getPhones() {
        return phones;
    }

    public List<String> getEmails() {
        return emails;
    }
}
