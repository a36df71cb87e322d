/*
 * Holds a money transaction record stored as a JSON message whose "data" object carries direction,
 * amount, title, category, source and date. create assembles that JSON from raw arguments and
 * hands its text to fromJson, which wraps it in a remote container. The constructor then parses
 * the same text back into the public fields, and diff compares those fields against another
 * instance to build an update map.
 */
package im.actor.core.entity.content.system;

import im.actor.core.api.ApiJsonMessage;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.internal.ContentRemoteContainer;
import im.actor.core.util.JavaUtil;
import im.actor.runtime.Zip;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

public class TransactionContent extends AbsContent implements EntityContent<TransactionContent> {

    public static final String DATA_TYPE = "transaction";

    /**
     * Direction of money flow. create turns an integer into it through parse, while the
     * constructor reads it back by name through fromString.
     */
    public enum Type {
        IN(0),
        OUT(1);

        int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;

        }

        /**
         * Every value other than 0 maps to OUT, so 1, 2 and -1 all give OUT.
         */
        public static Type parse(int type) {
            switch (type) {
                case 0: return IN;
                default: return OUT;
            }
        }

        /**
         * Matches the exact enum name, so "OUT" gives OUT, while lowercase or unknown text falls
         * back to IN.
         */
        public static Type fromString(String value) {
            for (Type status : Type.values()) {
                if (JavaUtil.equalsE(status.name(), value)) {
                    return status;
                }
            }

            return IN;
        }
    }

    public Type type;

    public double amount;

    public String title;

    public int category_id;

    public int source_id;

    public long transaction_date;


    /**
     * Missing keys inside "data" fall back to IN, to zero, or to the optString default for title.
     * A missing "data" object makes getJSONObject fail.
     */
    public TransactionContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        JSONObject jsonObject = new JSONObject(getRawJson());
        jsonObject = jsonObject.getJSONObject("data");
        this.type = Type.fromString(jsonObject.optString("type"));
        this.amount = jsonObject.optDouble("amount", 0);
        this.title = jsonObject.optString("title");
        this.category_id = jsonObject.optInt("category_id", 0);
        this.source_id = jsonObject.optInt("source_id", 0);
        this.transaction_date = jsonObject.optLong("transaction_date", 0);
    }

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }

    /**
     * A transaction_date of 0 is replaced by the current time in milliseconds and a null title by
     * an empty string. JSON failures are rethrown as RuntimeException.
     */
    public static TransactionContent create(int type, double amount, String title, int category_id, int source_id, long transaction_date) {
        try {
            JSONObject result = new JSONObject();
            result.put("dataType", DATA_TYPE);

            JSONObject data = new JSONObject();
            data.put("wg", 1);
            data.put("type", Type.parse(type));
            data.put("amount", amount);
            data.put("title", title == null ? "" : title);
            data.put("category_id", category_id);
            data.put("source_id", source_id);
            data.put("transaction_date", transaction_date == 0 ? new Date().getTime() : transaction_date);
            data.put("text", "");

            result.put("data", data);

            return fromJson(result.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TransactionContent fromJson(String rawJson) throws JSONException {
        return new TransactionContent(new ContentRemoteContainer(Zip.createApiJsonMessage(rawJson)));
    }

    @Override
    public String getRawJson() {
        return Zip.getRawJson((ApiJsonMessage) (getContentContainer().getMessage()));
    }

    /**
     * Values come from this instance, not the argument. Category, source and date use the keys
     * catId, sourceId and ddate rather than their stored JSON names, so consumers of this map must
     * use these names.
     */
    @Override
    public HashMap<String, Object> diff(TransactionContent content) {
        HashMap<String, Object> update = new HashMap<String, Object>();
        if (content.type != type) {
            update.put("type", type);
        }
        if (content.amount != amount) {
            update.put("amount", amount);
        }
        if (!JavaUtil.equalsE(content.title, title)) {
            update.put("title", title);
        }
        if (content.category_id != category_id) {
            update.put("catId", category_id);
        }
        if (content.source_id != source_id) {
            update.put("sourceId", source_id);
        }
        if (content.transaction_date != transaction_date) {
            update.put("ddate", transaction_date);
        }
        return update;
    }
}
