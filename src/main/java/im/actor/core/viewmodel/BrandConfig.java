/*
 * Holds authentication settings, join-group price and voucher limits, a per-key account price map,
 * a file size limit, a font name and two URLs. fromJson builds an instance from a JSON string, and
 * toJson writes one back under the same keys that the Gson annotations name. Keys missing from the
 * input become null for the optional fields. On a parse failure fromJson returns null and toJson
 * returns an empty string, each after printing the stack trace. Only defaultFont can change after
 * construction.
 */
package im.actor.core.viewmodel;

import com.google.gson.annotations.SerializedName;

import im.actor.core.util.StringUtil;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BrandConfig {
    /**
     * Gson fills these fields directly without running the constructor, so the blank-URL rule
     * below holds only for objects made through the constructor or fromJson.
     */
    @SerializedName("authentication_type")
    private int authenticationType;

    @SerializedName("authentication_price")
    private long authenticationPrice;

    @SerializedName("min_join_group_price")
    private long minJoinGroupPrice;

    @SerializedName("max_join_group_price")
    private long maxJoinGroupPrice;

    @SerializedName("min_voucher_amount")
    private long minVoucherAmount;

    @SerializedName("max_voucher_amount")
    private long maxVoucherAmount;

    @SerializedName("qr_reference")
    private String qrReference;

    /**
     * Keys map to prices. The JSON key is account_price, while the field and getter use a
     * different name.
     */
    @SerializedName("account_price")
    private Map<String, Long> groupAccountPrices;

    /**
     * This is boxed so that null can mean no limit was given.
     */
    @SerializedName("max_file_size")
    private Long maxFileSize;

    @SerializedName("default_font")
    private String defaultFont;

    @SerializedName("sso_url")
    private String ssoUrl;

    @SerializedName("console_base_url")
    private String consoleBaseUrl;

    /**
     * The map is kept by reference, not copied, so later changes to it by the caller show through
     * getGroupAccountPrices.
     */
    public BrandConfig(int authenticationType,
                       long authenticationPrice,
                       long minJoinGroupPrice,
                       long maxJoinGroupPrice,
                       long minVoucherAmount,
                       long maxVoucherAmount,
                       String qrReference,
                       Map<String, Long> groupAccountPrices,
                       Long maxFileSize,
                       String ssoUrl,
                       String consoleBaseUrl, String defaultFont) {
        this.authenticationType = authenticationType;
        this.authenticationPrice = authenticationPrice;
        this.minJoinGroupPrice = minJoinGroupPrice;
        this.maxJoinGroupPrice = maxJoinGroupPrice;
        this.minVoucherAmount = minVoucherAmount;
        this.maxVoucherAmount = maxVoucherAmount;
        this.qrReference = qrReference;
        this.groupAccountPrices = groupAccountPrices;
        this.maxFileSize = maxFileSize;
        this.defaultFont = defaultFont;

        // Empty, blank or null values all become null, so callers only need a null check. For
        // example, "  " is stored as null.
        if (!StringUtil.isEmptyBlankOrNull(ssoUrl)) {
            this.ssoUrl = ssoUrl;
        } else {
            this.ssoUrl = null;
        }

        if (!StringUtil.isEmptyBlankOrNull(consoleBaseUrl)) {
            this.consoleBaseUrl = consoleBaseUrl;
        } else {
            this.consoleBaseUrl = null;
        }
    }

    public static BrandConfig fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // account_price is required. If it is absent, a JSONException is thrown and the method
            // returns null.
            JSONObject jsonObject = object.getJSONObject("account_price");
            Map<String, Long> map = new HashMap<>();

            for (String s : jsonObject.keySet()) {
                // Each value is read as a double and then cast, which drops the fraction: 12.9
                // becomes 12.
                map.put(s, (long) jsonObject.getDouble(s));
            }

            BrandConfig config;
            // Keys read with getInt, getLong or getString are required, so a missing one fails the
            // whole parse. The four keys guarded by has() are optional and pass null when absent.
            config = new BrandConfig(object.getInt("authentication_type"),
                    object.getLong("authentication_price"),
                    object.getLong("min_join_group_price"), object.getLong("max_join_group_price"),
                    object.getLong("min_voucher_amount"), object.getLong("max_voucher_amount"),
                    object.getString("qr_reference"), map, object.has("max_file_size") ?
                    object.getLong("max_file_size") : null, object.has("sso_url") ?
                    object.getString("sso_url") : null,
                    object.has("console_base_url") ? object.getString("console_base_url") : null,
                    object.has("default_font") ? object.getString("default_font") : null);
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers must handle a null result.
        return null;
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();

            object.put("authentication_type", authenticationType);
            object.put("authentication_price", authenticationPrice);
            object.put("min_join_group_price", minJoinGroupPrice);
            object.put("max_join_group_price", maxJoinGroupPrice);
            object.put("min_voucher_amount", minVoucherAmount);
            object.put("max_voucher_amount", maxVoucherAmount);
            object.put("qr_reference", qrReference);
            // This puts the Map object itself and relies on JSONObject to serialize it.
            object.put("account_price", groupAccountPrices);
            object.put("max_file_size", maxFileSize);
            object.put("sso_url", ssoUrl);
            object.put("console_base_url", consoleBaseUrl);
            object.put("default_font", defaultFont);

            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public long getAuthenticationPrice() {
        return authenticationPrice;
    }

    public int getAuthenticationType() {
        return authenticationType;
    }

    public String getConsoleBaseUrl() {
        return consoleBaseUrl;
    }

    public String getDefaultFont() {
        return defaultFont;
    }

    public Map<String, Long> getGroupAccountPrices() {
        return groupAccountPrices;
    }

    /**
     * Returns null when max_file_size was absent from the input.
     */
    public Long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMaxJoinGroupPrice() {
        return maxJoinGroupPrice;
    }

    public long getMaxVoucherAmount() {
        return maxVoucherAmount;
    }

    public long getMinJoinGroupPrice() {
        return minJoinGroupPrice;
    }

    public long getMinVoucherAmount() {
        return minVoucherAmount;
    }

    public String getQrReference() {
        return qrReference;
    }

    public String getSsoUrl() {
        return ssoUrl;
    }

    /**
     * This bypasses the blank-to-null normalization, so an empty or blank font name is stored as
     * given.
     */
    public void setDefaultFont(String defaultFont) {
        this.defaultFont = defaultFont;
    }
}
