/*
 * Represents an "admin_source" content entry whose data object carries a title, an icon code, card
 * and account numbers and a sort key. create builds that JSON and routes it through fromJson into
 * the constructor, which reads the values back into public fields. getRawJson recovers the JSON
 * text from the content container on every call. The nested Type enum gives names to the icon
 * codes.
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
 * {
 * “dataType”:  “admin_source”,
 * “data”: {
 * }
 * }
 */
public class AdminSourceContent extends AbsContent implements EntityContent<AdminSourceContent> {

    public static final String DATA_TYPE = "admin_source";

    /**
     * The type argument is stored under the "icon" key, so it comes back as the icon field. Any
     * failure is rethrown as a RuntimeException.
     */
    public static AdminSourceContent create(String title, Integer type, String card_num, String account_num, long sort_key) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("dataType", DATA_TYPE);

            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("icon", type);
            data.put("card_num", card_num);
            data.put("account_num", account_num);
            data.put("sort_key", sort_key);

            obj.put("data", data);
            return AdminSourceContent.fromJson(obj.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static AdminSourceContent fromJson(String rawJson) throws JSONException {
        return new AdminSourceContent(new ContentRemoteContainer(Zip.createApiJsonMessage(rawJson)));
    }

    public String title;
    public Integer icon;
    public String card_num;
    public String account_num;
    public long sort_key;

    public AdminSourceContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        JSONObject o = new JSONObject(getRawJson()).getJSONObject("data");
        this.title = o.optString("title");
        this.icon = o.optInt("icon");
        this.card_num = o.optString("card_num");
        this.account_num = o.optString("account_num");
        // sort_key is the one value read with getLong instead of an opt accessor, so it is treated
        // as required.
        this.sort_key = o.getLong("sort_key");
    }

    public String getRawJson() {
        return Zip.getRawJson((ApiJsonMessage) getContentContainer().getMessage());
    }

    @Override
    public HashMap<String, Object> diff(AdminSourceContent model) {
        return null;
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }

    public enum Type {
        BANK(0),
        CASH(1);

        /**
         * Only 0 maps to BANK. Every other id, including negatives and unknown codes such as 7,
         * maps to CASH.
         */
        public static Type parse(int id) {
            switch (id) {
                case 0:
                    return BANK;
                default:
                    return CASH;
            }
        }
        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
