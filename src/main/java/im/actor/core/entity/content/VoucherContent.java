/*
 * Builds and reads voucher message content, carried as JSON with dataType "voucher" and a nested
 * data object. The static create method assembles the JSON from its arguments, turns it into text
 * and hands it to fromJson. A new voucher is therefore parsed by the same constructor as one
 * received in a ContentRemoteContainer. The constructor recovers the JSON text through
 * Zip.getRawJson, keeps it in rawJson, and copies each data field into a private field that the
 * getters return unchanged. Optional numeric fields stay null when their keys are absent.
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
 * {
 * “dataType”:  “voucher”,
 * “data”: {
 *
 * }
 * }
 */
public class VoucherContent extends AbsContent {
    public static final String DATA_TYPE = "voucher";

    /**
     * Any exception thrown while building, parsing or size-checking is rethrown wrapped in a
     * RuntimeException, so callers never see a checked JSONException. That includes the
     * NullPointerException that a null amounts list causes in the loop.
     */
    public static VoucherContent create(
            String name,
            String description,
            String reference,
            String username,
            int userId,
            String accountNumber,
            String tenant,
            Long maximumUsage,
            Long fromEffectiveDate,
            Long toEffectiveDate,
            Long sumAmountTarget,
            List<Long> amounts,
            Long maxAmount,
            Long minAmount,
            String currency,
            Long createDate) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("dataType", DATA_TYPE);

            JSONObject data = new JSONObject();
            data.put("name", name);
            data.put("description", description);
            data.put("reference", reference);
            data.put("username", username);
            data.put("userId", userId);
            data.put("accountNumber", accountNumber);
            data.put("tenant", tenant);
            data.put("currency", currency);
            data.put("createDate", createDate);

            // maximumUsage and the two effective dates are written only when non-null, so the
            // constructor's has() checks leave the matching fields null.
            if (maximumUsage != null) {
                data.put("maximumUsage", maximumUsage);
            }
            if (fromEffectiveDate != null) {
                data.put("fromEffectiveDate", fromEffectiveDate);
            }
            if (toEffectiveDate != null) {
                data.put("toEffectiveDate", toEffectiveDate);
            }

            JSONArray array = new JSONArray();
            for (Long it : amounts) {
                array.put(it);
            }
            data.put("amounts", array);

            // The three amount limits are stored as their decimal text, so 1500L becomes "1500",
            // unlike the numeric entries of amounts.
            if (maxAmount != null) {
                data.put("maxAmount", maxAmount.toString());
            }

            if (minAmount != null) {
                data.put("minAmount", minAmount.toString());
            }

            if (sumAmountTarget != null) {
                data.put("sumAmountTarget", sumAmountTarget.toString());
            }

            obj.put("data", data);
            // Parsing the built text before returning means the result holds exactly what a
            // receiver would decode, and it supplies ret.rawJson for the size check.
            VoucherContent ret = VoucherContent.fromJson(obj.toString());
            byte[] compressed = Zip.compress(ret.rawJson);
            // The compressed JSON must stay under 50 * 1024 = 51200 bytes. At or above that size,
            // the "too big" RuntimeException is wrapped again by the catch below.
            if (compressed.length >= 50 * 1024) {
                throw new RuntimeException("too big");
            }
            return ret;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static VoucherContent fromJson(String rawJson) throws JSONException {
        return new VoucherContent(new ContentRemoteContainer(Zip.createApiJsonMessage(rawJson)));
    }

    /**
     * Holds the JSON text recovered from the container at construction, so getRawJson does not
     * need to consult the container again.
     */
    private String rawJson;
    private String name;
    private String description;
    private String reference;
    private String username;
    private int userId;
    private String accountNumber;
    private String tenant;
    private String stateType;
    private Long consumptionCount;
    private Long maximumUsage;
    private Long fromEffectiveDate;
    private Long toEffectiveDate;
    private Long sumAmountTarget;
    /**
     * Filled in JSON order by the constructor. The getter returns this same list instance, so
     * changes made through it show up in later calls.
     */
    private final List<Long> amounts = new ArrayList<>();
    private Long maxAmount;
    private Long minAmount;
    private String currency;
    private Long createDate;

    public VoucherContent(ContentRemoteContainer contentContainer) throws JSONException {
        super(contentContainer);
        this.rawJson = Zip.getRawJson((ApiJsonMessage) contentContainer.getMessage());
        // Every field is read from the nested "data" object, not from the top level.
        JSONObject o = new JSONObject(getRawJson()).getJSONObject("data");
        name = o.optString("name");
        description = o.optString("description");
        reference = o.optString("reference");
        username = o.optString("username");
        userId = o.optInt("userId");
        currency = o.optString("currency");
        accountNumber = o.optString("accountNumber");
        tenant = o.optString("tenant");
        // createDate is read with getLong and no has() check, so unlike the optional numbers it is
        // treated as required.
        createDate = o.getLong("createDate");
        if (o.has("maximumUsage")) {
            maximumUsage = o.getLong("maximumUsage");
        }
        if (o.has("fromEffectiveDate")) {
            fromEffectiveDate = o.getLong("fromEffectiveDate");
        }
        if (o.has("toEffectiveDate")) {
            toEffectiveDate = o.getLong("toEffectiveDate");
        }
        // When amounts is missing, the list stays empty rather than null.
        if (o.has("amounts")) {
            JSONArray array = o.getJSONArray("amounts");
            for (int i = 0; i < array.length(); i++) {
                amounts.add(array.getLong(i));
            }
        }
        if (o.has("maxAmount")) {
            maxAmount = o.getLong("maxAmount");
        }
        if (o.has("minAmount")) {
            minAmount = o.getLong("minAmount");
        }
        if (o.has("sumAmountTarget")) {
            sumAmountTarget = o.getLong("sumAmountTarget");
        }
    }

    public String getDataType() {
        return DATA_TYPE;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    public String getUsername() {
        return username;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getTenant() {
        return tenant;
    }

    public String getStateType() {
        return stateType;
    }

    public Long getConsumptionCount() {
        return consumptionCount;
    }

    public Long getMaximumUsage() {
        return maximumUsage;
    }

    public Long getFromEffectiveDate() {
        return fromEffectiveDate;
    }

    public Long getToEffectiveDate() {
        return toEffectiveDate;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public Long getMaxAmount() {
        return maxAmount;
    }

    public Long getMinAmount() {
        return minAmount;
    }

    public Long getSumAmountTarget() {
        return sumAmountTarget;
    }

    public String getCurrency() {
        return currency;
    }

    public Long getCreateDate() {
        return createDate;
    }

}
