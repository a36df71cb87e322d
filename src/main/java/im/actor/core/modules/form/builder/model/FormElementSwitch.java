/*
 * Describes a switch field: the shared element plus a pair of labels for its two states.
 * createInstance sets the type code to TYPE_SWITCH. Both serializers add the labels after the base
 * fields, only in configuration mode, and leave out a null or empty label.
 */
package im.actor.core.modules.form.builder.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;

import static im.actor.core.util.StringUtil.isNullOrEmpty;

public class FormElementSwitch extends BaseFormElement<FormElementSwitch> {
    private String positiveText;
    private String negativeText;

    /**
     * A bare constructor leaves type at 0, which is TYPE_HEADER. toFormElement would then cast
     * this switch to FormHeader and throw.
     */
    public static FormElementSwitch createInstance() {
        FormElementSwitch formElementSwitch = new FormElementSwitch();
        formElementSwitch.setType(BaseFormElement.TYPE_SWITCH);
        return formElementSwitch;
    }

    @Override
    public JSONObject toJson(boolean isElementConfig) throws JSONException {
        JSONObject json = super.toJson(isElementConfig);
        // In values-only mode the labels are dropped, so only the base tag and value are written.
        if (isElementConfig) {
            if (!isNullOrEmpty(positiveText)) {
                json.put("positiveText", positiveText);
            }
            if (!isNullOrEmpty(negativeText)) {
                json.put("negativeText", negativeText);
            }
        }
        return json;
    }

    @Override
    public JsonObject toGsonJson(boolean isElementConfig) throws JsonSyntaxException {
        JsonObject json = super.toGsonJson(isElementConfig);
        if (isElementConfig) {
            if (!isNullOrEmpty(positiveText)) {
                json.addProperty("positiveText", positiveText);
            }
            if (!isNullOrEmpty(negativeText)) {
                json.addProperty("negativeText", negativeText);
            }
        }
        return json;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    /**
     * Sets both labels at once; passing null or "" for one makes the serializers leave out that
     * key. Returns this directly, because self() is private to the base class.
     */
    public FormElementSwitch setSwitchTexts(String positiveText, String negativeText) {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        return this;
    }
}
