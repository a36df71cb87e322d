/*
 * Forwards each call to one org.json object. The get methods throw JSONException for a missing or
 * mistyped member, while the opt methods return a default instead. put and remove change the
 * underlying object in place. toValue and toJson convert between org.json containers and this
 * package's wrappers in both directions, and JSONArray uses them too.
 */
package im.actor.runtime.json;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import static im.actor.runtime.json.JSONException.wrap;

/**
 * A JSON object, kept in an org.json object; nested objects and arrays are views on the same data.
 */
public class JSONObject {

    /**
     * Package-visible so toJson and JSONArray can reach the org.json object.
     */
    final org.json.JSONObject json;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String json) throws JSONException {
        this(wrap(() -> new org.json.JSONObject(json)));
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    static Object toValue(Object value) {
        if (value instanceof org.json.JSONObject) {
            // No copy is made: the wrapper holds the same org.json object, so edits through either
            // one show in both.
            return new JSONObject((org.json.JSONObject) value);
        } else if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object toJson(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        } else if (value instanceof JSONArray) {
            return ((JSONArray) value).json;
        }
        // Anything else, including null, strings, numbers and booleans, passes through unchanged.
        return value;
    }

    public Object get(String name) throws JSONException {
        // Unlike the typed getters, this returns wrappers for nested objects and arrays.
        return toValue(wrap(() -> json.get(name)));
    }

    public String getString(String name) throws JSONException {
        return wrap(() -> json.getString(name));
    }

    public int getInt(String name) throws JSONException {
        return wrap(() -> json.getInt(name));
    }

    public long getLong(String name) throws JSONException {
        return wrap(() -> json.getLong(name));
    }

    public double getDouble(String name) throws JSONException {
        return wrap(() -> json.getDouble(name));
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        return new JSONObject(wrap(() -> json.getJSONObject(name)));
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        return new JSONArray(wrap(() -> json.getJSONArray(name)));
    }

    public String optString(String name) {
        // org.json gives an empty string when the member is missing.
        return json.optString(name);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    public int optInt(String name) {
        // 0 when the member is missing or not a number.
        return json.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public long optLong(String name) {
        return json.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public double optDouble(String name) {
        // NaN when the member is missing or not a number.
        return json.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return json.optDouble(name, fallback);
    }

    public boolean optBoolean(String name) {
        // false when the member is missing or not a boolean.
        return json.optBoolean(name);
    }

    public JSONArray optJSONArray(String name) {
        // null when the member is missing or not an array; otherwise a wrapper over the same
        // array.
        org.json.JSONArray array = json.optJSONArray(name);
        return array == null ? null : new JSONArray(array);
    }

    public JSONObject optJSONObject(String name) {
        org.json.JSONObject object = json.optJSONObject(name);
        return object == null ? null : new JSONObject(object);
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public JSONObject put(String name, Object value) throws JSONException {
        // Wrappers are unwrapped before storing; org.json rejects, for example, a NaN or infinite
        // number, and wrap turns that into JSONException.
        wrap(() -> json.put(name, toJson(value)));
        return this;
    }

    public Object remove(String name) {
        // The removed value, wrapped if it is a container, or null when the name was absent.
        return toValue(json.remove(name));
    }

    public Iterator<String> keys() {
        // org.json's own iterator, in the order org.json keeps the names.
        return json.keys();
    }

    public Set<String> keySet() {
        // LinkedHashSet keeps the order of keys() in a separate set, so later puts and removes do
        // not change it.
        Set<String> names = new LinkedHashSet<>();
        json.keys().forEachRemaining(names::add);
        return names;
    }

    public int length() {
        return json.length();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
