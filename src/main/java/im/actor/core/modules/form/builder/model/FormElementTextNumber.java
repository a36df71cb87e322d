/*
 * Defines a numeric text form element that stores its extra options as string entries in the
 * element's extension map. Hide-char, autocomplete URL and autocomplete headers are each written
 * with addExt, removed when their value is empty, and read back with fallbacks for missing or bad
 * data. The headers map is kept as a serialized JSON object string. The price flag is the only
 * option held in a plain field, and it is added to JSON output only when serializing for an
 * update.
 */
package im.actor.core.modules.form.builder.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import im.actor.core.util.StringUtil;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FormElementTextNumber extends BaseFormElement<FormElementTextNumber> implements BaseElementText{

    private boolean isPrice = false;

    public FormElementTextNumber() {
        super();
    }

    /**
     * Factory that sets type code 3 on the new element; use it rather than the bare constructor,
     * which leaves the type unset.
     */
    public static FormElementTextNumber createInstance() {
        FormElementTextNumber cur = new FormElementTextNumber();
        cur.setType(3);
        return cur;
    }

    @Override
    public JSONObject toJson(boolean forUpdate) throws JSONException {
        JSONObject obj = super.toJson(forUpdate);
        // The flag is written only when it is true and only for update payloads, so a false flag
        // or a non-update payload has no isPrice key.
        if(forUpdate && isPrice){
            obj.put("isPrice", true);
        }
        return obj;
    }

    @Override
    public JsonObject toGsonJson(boolean forUpdate) throws JsonSyntaxException {
        JsonObject obj = super.toGsonJson(forUpdate);
        if(forUpdate && isPrice){
            obj.addProperty("isPrice", true);
        }
        return obj;
    }


    public boolean getIsHideChar() {
        if (StringUtil.isEmptyBlankOrNull(getExt("hideChar"))){
            return false;
        }else {
            // Boolean.parseBoolean returns true only for "true" in any case, so any other stored
            // text reads as false.
            return Boolean.parseBoolean(getExt("hideChar"));
        }
    }

    /**
     * The argument must be non-null because it is unboxed in the test; false removes the key, so
     * only "true" is ever stored.
     */
    public void setIsHideChar(Boolean isHideChar) {
        if (isHideChar){
            addExt("hideChar", isHideChar.toString());
        }else {
            removeExt("hideChar");
        }
    }

    @Override
    public String getAutoCompleteUrl() {
        String str = getExt("autoCompleteUrl");
        // A stored literal "null" string is treated the same as a missing URL.
        return StringUtil.isEmptyBlankOrNull(str) || str.equals("null") ? null :str;
    }

    @Override
    public void setAutoCompleteUrl(String url) {
        if (StringUtil.isEmptyBlankOrNull(url)){
            removeExt("autoCompleteUrl");
        }else {
            addExt("autoCompleteUrl", url);
        }
    }

    @Override
    public void setAutoCompleteHeaders(HashMap<String, String> headers) {
        if (headers == null || headers.isEmpty()){
            removeExt("autoCompleteHeaders");
        }else {
            JSONObject jsonObject = new JSONObject();

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                try {
                    // Add key-value pair to JSONObject
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A put that throws skips only that entry; the rest are still serialized, e.g.
            // {Authorization=x} is stored as {"Authorization":"x"}.
            addExt("autoCompleteHeaders", jsonObject.toString());
        }
    }

    @Override
    public HashMap<String, String> getAutoCompleteHeaders() {
        String str = getExt("autoCompleteHeaders");
        // A missing value or a stored "null" gives null, not an empty map; the setter never stores
        // an empty map, since it removes the key instead.
        if (StringUtil.isEmptyBlankOrNull(str) || str.equals("null")){
            return null;
        }else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                HashMap<String, String> headers = new HashMap<>();
                for (String key : jsonObject.keySet()) {
                    String value = null;
                    try {
                        value = jsonObject.getString(key);
                        // Add key-value pair to HashMap
                        headers.put(key, value);
                    } catch (JSONException e) {
                        // A key whose value cannot be read as a string is left out, and the
                        // remaining keys are still returned.
                        e.printStackTrace();
                    }
                }
                return headers;
            } catch (Exception e) {
                e.printStackTrace();
                // If the stored text is not valid JSON, the whole result is null.
                return null;
            }
        }
    }

    public boolean isPrice() {
        return isPrice;
    }

    /**
     * Returns this so that calls can be chained after createInstance().
     */
    public FormElementTextNumber setIsPrice(boolean price) {
        isPrice = price;
        return this;
    }
}
