/*
 * Holds the shared configuration and current value of one form field. Its fluent setters return
 * the concrete subclass through the generic parameter, so a chain keeps the subclass type. toJson
 * and toGsonJson write either the full configuration or only the tag and value, and toFormElement
 * copies the fields into a view entity. For some type codes, toFormElement also casts to the
 * matching subclass to read extra data. The getters for code, color, hint and value turn null into
 * "", while the other getters return the raw field.
 */
package im.actor.core.modules.form.builder.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import im.actor.core.modules.form.builder.listener.PickProxyListener;
import im.actor.core.modules.form.view.entity.FormElement;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;
import im.actor.sdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import static im.actor.core.util.StringUtil.isNullOrEmpty;

/**
 * T is meant to be the subclass itself, as in FormElementSwitch extends
 * BaseFormElement<FormElementSwitch>, so that setters called on a subclass return that subclass.
 */
public class BaseFormElement<T> {

    /**
     * Codes stored in type. The serializers write the number itself, and the switch in
     * toFormElement uses it to choose a subclass cast, so the code must match the instance's real
     * class.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EDITTEXT_TEXT_SINGLELINE = 1;
    public static final int TYPE_EDITTEXT_TEXT_MULTILINE = 2;
    public static final int TYPE_EDITTEXT_NUMBER = 3;
    public static final int TYPE_EDITTEXT_EMAIL = 4;
    public static final int TYPE_EDITTEXT_PHONE = 5;
    public static final int TYPE_EDITTEXT_PASSWORD = 6;
    public static final int TYPE_PICKER_DATE = 7;
    public static final int TYPE_PICKER_TIME = 8;
    public static final int TYPE_PICKER_SINGLE = 9;
    public static final int TYPE_PICKER_MULTI = 10;
    public static final int TYPE_SWITCH = 11;
    public static final int TYPE_LOCATION = 12;
    public static final int TYPE_FILE = 13;
    public static final int TYPE_PHOTO = 14;
    public static final int TYPE_NOTE = 15;
    public static final int TYPE_BARCODE = 16;
    public static final int TYPE_VIDEO = 17;
    public static final int TYPE_USER = 18;
    public static final int TYPE_COMPUTATION = 19;
    public static final int TYPE_TABLE = 20;
    public static final int TYPE_COUNTRY_DIVISIONS = 21;
    public static final int TYPE_CASCADE_COMBO_BOX = 22;
    public static final int TYPE_HELP_PHOTO = 23;
    public static final int TYPE_HELP_VIDEO = 24;
    public static final int TYPE_NEW_ROW = -1;

    private int type;
    private String title;
    private String tag;
    private String pageTag;
    private String defaultValue;
    private String validationUrl;
    /**
     * Starts as an empty map, and neither setter assigns null, so the serializers can call isEmpty
     * on it without a null check.
     */
    private HashMap<String, String> validationHeaders = new HashMap<>();
    private String hint;
    private String code;
    private String color;
    private boolean required;
    private boolean inSummary;
    private boolean forAdmin;
    private boolean readOnlyForNonAdmins;
    private boolean readOnly;
    private String schema;
    private String display;
    private String displayConditions;
    /**
     * Starts empty and is never set to null, like validationHeaders, so addExt, removeExt and the
     * isEmpty checks work on a fresh element.
     */
    private HashMap<String, String> ext = new HashMap<>();
    /**
     * Stays null until set; getValue reports null as "", and both serializers leave out a null or
     * empty value.
     */
    private String value;
    private PickProxyListener pickerProxyListener;
    private String errorMsg;

    /**
     * Only read back through isGone; none of the serializers or toFormElement include it.
     */
    private boolean isGone = false;

    public T setTag(String mTag) {
        this.tag = mTag;
        return self();
    }

    public T setPageTag(String pageTag) {
        this.pageTag = pageTag;
        return self();
    }

    public T setType(int mType) {
        this.type = mType;
        return self();
    }

    public T setTitle(String mTitle) {
        this.title = mTitle;
        return self();
    }

    public T setValue(String mValue) {
        this.value = mValue;
        return self();
    }

    public T setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public T setValidationUrl(String validationUrl) {
        this.validationUrl = validationUrl;
        return self();
    }

    /**
     * A null map leaves the current headers in place. Any other map must really be a HashMap, or
     * the cast throws ClassCastException. The map is stored as given, so later changes made by the
     * caller show up here.
     */
    public T setValidationHeaders(Map<String, String> headers) {
        if (headers != null) {
            validationHeaders = (HashMap<String, String>) headers;
        }
        return self();
    }

    /**
     * Builds a new map from the JSON keys and replaces the old headers instead of merging with
     * them. A key whose getString throws is printed and skipped, and the remaining keys are still
     * copied.
     */
    public T setValidationHeaders(JSONObject headers) {
        if (headers == null) {
            return self();
        }

        validationHeaders = new HashMap<>();
        for (String key : headers.keySet()) {
            try {
                validationHeaders.put(key, headers.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return self();
    }

    public T setHint(String mHint) {
        this.hint = mHint;
        return self();
    }

    public T setCode(String mCode) {
        this.code = mCode;
        return self();
    }

    public T setColor(String mColor) {
        this.color = mColor;
        return self();
    }

    public T setRequired(boolean required) {
        this.required = required;
        return self();
    }

    public T setInSummary(boolean inSummary) {
        this.inSummary = inSummary;
        return self();
    }

    public T setForAdmin(boolean forAdmin) {
        this.forAdmin = forAdmin;
        return self();
    }

    public T setReadOnlyForNonAdmins(boolean readOnlyForNonAdmins) {
        this.readOnlyForNonAdmins = readOnlyForNonAdmins;
        return self();
    }

    public T setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return self();
    }

    public T setSchema(String schema) {
        this.schema = schema;
        return self();
    }

    public T setDisplay(String display) {
        this.display = display;
        return self();
    }

    public T setDisplayConditions(String displayConditions) {
        this.displayConditions = displayConditions;
        return self();
    }

    /**
     * Same rules as setValidationHeaders(Map): null is ignored, the argument must be a HashMap,
     * and it is kept by reference.
     */
    public T setExt(Map<String, String> ext) {
        if (ext != null) {
            this.ext = (HashMap<String, String>) ext;
        }
        return self();
    }

    /**
     * Replaces ext with a fresh map of the JSON keys. A null argument changes nothing, and a key
     * that fails getString is skipped.
     */
    public T setExt(JSONObject ext) {
        if (ext == null) {
            return self();
        }
        this.ext = new HashMap<>();
        for (String key : ext.keySet()) {
            try {
                this.ext.put(key, ext.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return self();
    }

    /**
     * Changes the current map in place; after setExt(Map), that map is the caller's own object.
     */
    public void addExt(String key, String value) {
        ext.put(key, value);
    }

    public void removeExt(String key) {
        ext.remove(key);
    }

    public String getExt(String key) {
        return ext.get(key);
    }

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed.
     */
    public T setIsGone(Boolean gone) {
        isGone = gone;
        return self();
    }

    public T setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return self();
    }

    /**
     * With isElementConfig false, only tag and value are written; with true, the whole definition
     * is written. Strings appear only when non-empty and flags only when true, so a reader must
     * treat a missing key as empty or false. Example: a required element of type 11 with title
     * "A", tag "t" and no value gives {type:11, title:"A", required:true, tag:"t"}.
     */
    public JSONObject toJson(boolean isElementConfig) throws JSONException {
        JSONObject ret = new JSONObject();
        if (isElementConfig) {
            // Written even when it is 0, so a header element still carries its type.
            ret.put("type", type);
            if (!isNullOrEmpty(title)) {
                ret.put("title", title);
            }
            if (!isNullOrEmpty(defaultValue)) {
                ret.put("defaultValue", defaultValue);
            }
            if (!isNullOrEmpty(validationUrl)) {
                ret.put("validationUrl", validationUrl);
            }
            // Headers become a nested object with one string entry per header.
            if (!validationHeaders.isEmpty()) {
                JSONObject headers = new JSONObject();
                for (Map.Entry<String, String> entry : validationHeaders.entrySet()) {
                    headers.put(entry.getKey(), entry.getValue());
                }
                ret.put("validationHeaders", headers);
            }
            if (!isNullOrEmpty(hint)) {
                ret.put("hint", hint);
            }
            if (!isNullOrEmpty(code)) {
                ret.put("code", code);
            }
            if (!isNullOrEmpty(color)) {
                ret.put("color", color);
            }
            if (required) {
                ret.put("required", true);
            }
            if (inSummary) {
                ret.put("inSummary", true);
            }
            if (forAdmin) {
                ret.put("forAdmin", true);
            }
            if (readOnlyForNonAdmins) {
                ret.put("readOnlyForNonAdmins", true);
            }
            if (readOnly) {
                ret.put("readOnly", true);
            }
            if (!isNullOrEmpty(schema)) {
                ret.put("schema", schema);
            }
            if (!isNullOrEmpty(display)) {
                ret.put("display", display);
            }
            if (!isNullOrEmpty(displayConditions)) {
                ret.put("displayConditions", displayConditions);
            }
            if (!ext.isEmpty()) {
                // This local variable shadows the field of the same name, so the loop reads the
                // field through this.ext.
                JSONObject ext = new JSONObject();
                for (Map.Entry<String, String> entry : this.ext.entrySet()) {
                    ext.put(entry.getKey(), entry.getValue());
                }
                ret.put("ext", ext);
            }
            // Here pageTag is written only in configuration mode; toGsonJson writes it in both
            // modes.
            if (!isNullOrEmpty(pageTag)) {
                ret.put("pageTag", pageTag);
            }
        }
        // Tag and value are written in both modes, so a values-only export can still be matched to
        // its fields by tag.
        if (!isNullOrEmpty(tag)) {
            ret.put("tag", tag);
        }
        if (!isNullOrEmpty(value)) {
            ret.put("value", value);
        }
        return ret;
    }

    /**
     * Builds the same keys as toJson, using Gson's JsonObject in place of the runtime JSONObject.
     * The only difference is pageTag, which is written outside the configuration block.
     */
    public JsonObject toGsonJson(boolean isElementConfig) throws JsonSyntaxException {
        JsonObject ret = new JsonObject();
        if (isElementConfig) {
            ret.addProperty("type", type);
            if (!isNullOrEmpty(title)) {
                ret.addProperty("title", title);
            }
            if (!isNullOrEmpty(defaultValue)) {
                ret.addProperty("defaultValue", defaultValue);
            }
            if (!isNullOrEmpty(validationUrl)) {
                ret.addProperty("validationUrl", validationUrl);
            }
            if (!validationHeaders.isEmpty()) {
                JsonObject headers = new JsonObject();
                for (Map.Entry<String, String> entry : validationHeaders.entrySet()) {
                    headers.addProperty(entry.getKey(), entry.getValue());
                }
                ret.add("validationHeaders", headers);
            }
            if (!isNullOrEmpty(hint)) {
                ret.addProperty("hint", hint);
            }
            if (!isNullOrEmpty(code)) {
                ret.addProperty("code", code);
            }
            if (!isNullOrEmpty(color)) {
                ret.addProperty("color", color);
            }
            if (required) {
                ret.addProperty("required", true);
            }
            if (inSummary) {
                ret.addProperty("inSummary", true);
            }
            if (forAdmin) {
                ret.addProperty("forAdmin", true);
            }
            if (readOnlyForNonAdmins) {
                ret.addProperty("readOnlyForNonAdmins", true);
            }
            if (readOnly) {
                ret.addProperty("readOnly", true);
            }
            if (!isNullOrEmpty(schema)) {
                ret.addProperty("schema", schema);
            }
            if (!isNullOrEmpty(display)) {
                ret.addProperty("display", display);
            }
            if (!isNullOrEmpty(displayConditions)) {
                ret.addProperty("displayConditions", displayConditions);
            }
            if (!ext.isEmpty()) {
                // Shadows the ext field, just as in toJson.
                JsonObject ext = new JsonObject();
                for (Map.Entry<String, String> entry : this.ext.entrySet()) {
                    ext.addProperty(entry.getKey(), entry.getValue());
                }
                ret.add("ext", ext);
            }
        }
        if (!isNullOrEmpty(tag)) {
            ret.addProperty("tag", tag);
        }
        // Written whether or not isElementConfig is set, unlike in toJson.
        if (!isNullOrEmpty(pageTag)) {
            ret.addProperty("pageTag", pageTag);
        }
        if (!isNullOrEmpty(value)) {
            ret.addProperty("value", value);
        }
        return ret;
    }

    @Override
    public String
    toString() {
        // Example: title "Age" with code "A1" gives "Age (A1)". A null or empty code gives the
        // title alone, which may itself be null.
        if (code != null && code.isEmpty() == false) {
            return title + " (" + code + ")";
        }
        return title;
    }

    /**
     * Decided by the runtime class among five text subclasses, not by the type field.
     */
    public Boolean isEditableElement() {
        return this instanceof FormElementTextNumber
                || this instanceof FormElementTextSingleLine
                || this instanceof FormElementTextMultiLine
                || this instanceof FormElementTextEmail
                || this instanceof FormElementTextPassword;
    }

    /**
     * Only tables are checked. A TYPE_TABLE element with a null or empty schema gives (false, the
     * string resource id of the error message). Every other element, and any table that has a
     * schema, gives (true, null).
     */
    public Pair<Boolean, Integer> isValidFormElement() {
        if(this.getType() == TYPE_TABLE) {
            // Assumes that type 20 is set only on FormElementTable instances; any other class
            // throws ClassCastException here.
            FormElementTable formElementTable = (FormElementTable) self();
            if (formElementTable.getSchema() == null || formElementTable.getSchema().isEmpty()) {
                return new Pair<>(false, R.string.form_table_is_empty);
            }
        }
        return new Pair<>(true, null);
    }

    /**
     * validationHeaders is handed over by reference, while ext is copied into a new HashMap. Later
     * changes to this element's headers therefore show in the returned entity, but changes to its
     * ext do not.
     */
    public FormElement toFormElement() {
        FormElement formElement = new FormElement();
        formElement.type = this.type;
        formElement.tag = tag;
        formElement.pageTag = pageTag;
        formElement.title = title;
        formElement.defaultValue = defaultValue;
        formElement.validationUrl = validationUrl;
        formElement.validationHeaders = validationHeaders;
        formElement.hint = hint;
        formElement.code = code;
        formElement.value = value;
        formElement.color = color;
        // The flags are read through the accessors. For readOnlyForNonAdmins, that gives the
        // combined value, which is false unless forAdmin is also set.
        formElement.required = isRequired();
        formElement.inSummary = inSummary();
        formElement.forAdmin = forAdmin();
        formElement.readOnlyForNonAdmins = readOnlyForNonAdmins();
        formElement.readOnly = readOnly;
        formElement.schema = schema;
        formElement.display = display;
        formElement.displayConditions = displayConditions;
        formElement.ext = new HashMap<>(ext);
        // Adds data that only some subclasses have, by casting self() to the class its type code
        // names. Types with no case carry only the shared fields, and a type that does not match
        // the class throws ClassCastException.
        switch (type) {
            case TYPE_HEADER:
                formElement.justShowForNonAdmin = ((FormHeader) self()).getJustShowForNonAdmin();
                break;
            case TYPE_EDITTEXT_NUMBER:
                formElement.isPrice = ((FormElementTextNumber) self()).isPrice();
                break;
            case TYPE_NOTE:
                formElement.justShowForNonAdmin = ((FormNote) self()).getJustShowForNonAdmin();
                break;
            case TYPE_PHOTO:
                formElement.canChooseFromGallery = ((FormElementPhoto) self()).canChooseFromGallery();
                break;
            case TYPE_VIDEO:
                formElement.canChooseFromGallery = ((FormElementVideo) self()).canChooseFromGallery();
                break;
            case TYPE_PICKER_MULTI:
                // A null options list leaves options unset on the entity; otherwise the list is
                // copied into a new array.
                List<String> multiOptions = ((FormElementPickerMulti) self()).getOptions();
                if (multiOptions != null) {
                    formElement.options = multiOptions.toArray(new String[0]);
                }
                break;
            case TYPE_PICKER_SINGLE:
                List<String> singleOptions = ((FormElementPickerSingle) self()).getOptions();
                if (singleOptions != null) {
                    formElement.options = singleOptions.toArray(new String[0]);
                }
                break;
            case TYPE_HELP_PHOTO:
                formElement.justShowForNonAdmin = ((FormHelpPhoto) self()).getJustShowForNonAdmin();
                break;
            case TYPE_HELP_VIDEO:
                formElement.justShowForNonAdmin = ((FormHelpVideo) self()).getJustShowForNonAdmin();
                break;
        }
        return formElement;
    }

    // Returns this instance typed as the concrete element class so setters can be chained.
    private T self() {
        // The cast is unchecked and erased, so it never fails here. A wrong T only shows up as a
        // ClassCastException where the caller uses the result as T.
        return (T) this;
    }

    public boolean forAdmin() {
        return forAdmin;
    }

    /**
     * Returns "" for null, as do getColor, getHint and getValue, so callers can compare or
     * concatenate these values without null checks.
     */
    public String getCode() {
        return code == null ? "" : code;
    }

    public String getColor() {
        return color == null ? "" : color;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDisplay() {
        return display;
    }

    public String getDisplayConditions() {
        return displayConditions;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Returns the live map, so a caller that changes it changes this element and everything
     * serialized from it afterwards.
     */
    public HashMap<String, String> getExt() {
        return ext;
    }

    public String getHint() {
        return hint == null ? "" : hint;
    }

    public String getPageTag() {
        return pageTag;
    }

    public PickProxyListener getPickerProxyListener() {
        return pickerProxyListener;
    }

    public String getSchema() {
        return schema;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public HashMap<String, String> getValidationHeaders() {
        return validationHeaders;
    }

    public String getValidationUrl() {
        return validationUrl;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public boolean inSummary() {
        return inSummary;
    }

    public boolean isGone() {
        return isGone;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Has an effect only for admin fields. Example: forAdmin false with readOnlyForNonAdmins true
     * returns false; forAdmin true returns the stored flag.
     */
    public boolean readOnlyForNonAdmins() {
        if (forAdmin) {
            return readOnlyForNonAdmins;
        } else {
            return false;
        }
    }

    /**
     * The stored listener is only handed back by getPickerProxyListener and is never serialized.
     */
    public void setOnPicked(PickProxyListener pickerProxyListener) {
        this.pickerProxyListener = pickerProxyListener;
    }
}
