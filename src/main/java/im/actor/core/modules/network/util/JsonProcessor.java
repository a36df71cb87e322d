/*
 * Wraps objects in a JSON envelope, with the object under "data" and, for Present instances only,
 * a "dataType" tag of "present"; parse reverses this. parse returns a Present only for the
 * "present" tag. An unknown tag, a missing tag or malformed JSON yields null, and any exception is
 * printed.
 */
package im.actor.core.modules.network.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.actor.core.modules.network.entity.Present;

public class JsonProcessor {

    private static final String JSON_DATA = "data";
    private static final String JSON_DATA_TYPE = "dataType";

    public static String toJson(Object object) {
        JsonObject jBody = new JsonObject();
        // Other objects get no tag, so parse returns null for them.
        if (object instanceof Present) {
            jBody.addProperty(JSON_DATA_TYPE, "present");
        }
        Gson gson = new Gson();
        jBody.add(JSON_DATA, gson.toJsonTree(object));
        return jBody.toString();
    }

    public static Object parse(String json) {
        try {
            JsonObject jObject = JsonParser.parseString(json).getAsJsonObject();

            JsonElement jData = jObject.get(JSON_DATA);

            Gson gson = new Gson();
            // Without a dataType, get returns null and getAsString throws, and the catch below
            // turns that into a null result.
            String dataType = jObject.get(JSON_DATA_TYPE).getAsString();

            switch (dataType) {
                case "present": {
                    return gson.fromJson(jData, Present.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
