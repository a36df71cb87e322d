/*
 * Forwards each call to an org.json array. wrap turns checked org.json failures into this
 * package's JSONException, and values pass through JSONObject's toValue and toJson so callers only
 * see this package's container types.
 */
package im.actor.runtime.json;

import static im.actor.runtime.json.JSONException.wrap;
import static im.actor.runtime.json.JSONObject.toJson;
import static im.actor.runtime.json.JSONObject.toValue;

/**
 * A JSON array, kept in an org.json array; nested objects and arrays are views on the same data.
 */
public class JSONArray {

    /**
     * Package-visible so JSONObject.toJson can unwrap it.
     */
    final org.json.JSONArray json;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    public JSONArray(String json) throws JSONException {
        this(wrap(() -> new org.json.JSONArray(json)));
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public Object get(int index) throws JSONException {
        // Nested org.json containers come back wrapped; strings, numbers and other values come
        // back as org.json holds them.
        return toValue(wrap(() -> json.get(index)));
    }

    public String getString(int index) throws JSONException {
        return wrap(() -> json.getString(index));
    }

    public int getInt(int index) throws JSONException {
        return wrap(() -> json.getInt(index));
    }

    public long getLong(int index) throws JSONException {
        return wrap(() -> json.getLong(index));
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return new JSONObject(wrap(() -> json.getJSONObject(index)));
    }

    public JSONArray put(Object value) {
        // Wrappers are unwrapped first so org.json stores its own containers, never ours.
        json.put(toJson(value));
        return this;
    }

    public JSONArray put(int index, Object value) throws JSONException {
        // wrap turns org.json's rejection of the index or value into JSONException.
        wrap(() -> json.put(index, toJson(value)));
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
