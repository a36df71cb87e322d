package im.actor.core.modules.mailbox.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.actor.core.modules.mailbox.entity.Mail;

/**
 * Wraps a letter as {"dataType": "mail", "data": ...} and reads that envelope back.
 */
public class JsonProcessor {

    public static String toJson(Mail mail) {
        JsonObject body = new JsonObject();
        body.addProperty("dataType", "mail");
        body.add("data", new Gson().toJsonTree(mail));
        return body.toString();
    }

    /**
     * Null for what is not a letter.
     */
    public static Object parse(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            if ("mail".equals(object.get("dataType").getAsString())) {
                return new Gson().fromJson(object.get("data"), Mail.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
