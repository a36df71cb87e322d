/*
 * A plain set of fields that Gson reads from and writes to a schema's JSON, so each field name is
 * also its JSON key. pureElement makes its copy with a Gson round trip, which duplicates the maps
 * and the options array as well. toBaseFormElement turns the definition into the element the form
 * builder draws. It picks the class from type, then copies every shared property across with
 * setters.
 */
package im.actor.core.modules.form.view.entity

import android.content.Context
import com.google.gson.Gson
import im.actor.core.modules.form.builder.model.*

/**
 * Editable copy of a form element's definition (see BaseFormElement.toFormElement), also read from
 * stored schemas as JSON.
 */
class FormElement {
    // type is one of the BaseFormElement TYPE_ constants, and it picks the class in
    // toBaseFormElement.
    @JvmField var type = 0
    // The tag identifies the field and is what mergeJson matches saved values against.
    @JvmField var tag: String? = null
    @JvmField var pageTag: String? = null
    @JvmField var title: String? = null
    @JvmField var defaultValue: String? = null
    @JvmField var validationUrl: String? = null
    // validationHeaders are the headers for the validationUrl request. When the element is built
    // they are copied into a new map, and null becomes an empty map.
    @JvmField var validationHeaders: HashMap<String, String>? = null
    @JvmField var hint: String? = null
    @JvmField var code: String? = null
    @JvmField var value: String? = null
    @JvmField var color: String? = null
    @JvmField var required = false
    @JvmField var inSummary = false
    @JvmField var forAdmin = false
    @JvmField var readOnlyForNonAdmins = false
    @JvmField var readOnly = false
    @JvmField var schema: String? = null
    // display is text that JsonProcessor.getDivisionsFromDisplay can read as division levels.
    // displayConditions is text that getDisplayConditionsFromJson parses.
    @JvmField var display: String? = null
    @JvmField var displayConditions: String? = null
    @JvmField var ext: HashMap<String, String>? = null
    @JvmField var justShowForNonAdmin = false
    @JvmField var isPrice = false
    @JvmField var canChooseFromGallery = false
    // options holds the choices for the single and multi pickers. They are copied into a list when
    // the element is built.
    @JvmField var options: Array<String>? = null

    /**
     * A copy with only what the field is (type, texts, options, ext), without value, rules,
     * conditions or admin flags: the plain input used to enter its default value.
     */
    val pureElement: FormElement
        get() {
            // The Gson round trip gives a deep copy, so clearing the fields below, or editing the
            // copy later, leaves this definition untouched.
            val gson = Gson()
            return gson.fromJson(gson.toJson(this), FormElement::class.java).also {
                it.value = null
                it.required = false
                it.forAdmin = false
                it.readOnlyForNonAdmins = false
                it.readOnly = false
                it.displayConditions = null
                it.validationUrl = null
                it.validationHeaders = null
            }
        }

    /**
     * The element of the form builder for this definition; the class follows the type.
     */
    fun toBaseFormElement(context: Context?): BaseFormElement<*> {
        // Some types need extra setup from this definition: the price flag for numbers, gallery
        // access for photo and video, and the non-admin display flag for header, note and help
        // items. Phone uses the single-line class, and setType below is what keeps phone and
        // single-line apart.
        val element: BaseFormElement<*> = when (type) {
            BaseFormElement.TYPE_HEADER -> FormHeader().also { it.justShowForNonAdmin = justShowForNonAdmin }
            BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, BaseFormElement.TYPE_EDITTEXT_PHONE -> FormElementTextSingleLine()
            BaseFormElement.TYPE_EDITTEXT_TEXT_MULTILINE -> FormElementTextMultiLine()
            BaseFormElement.TYPE_EDITTEXT_NUMBER -> FormElementTextNumber.createInstance().setIsPrice(isPrice)
            BaseFormElement.TYPE_EDITTEXT_EMAIL -> FormElementTextEmail()
            BaseFormElement.TYPE_EDITTEXT_PASSWORD -> FormElementTextPassword()
            BaseFormElement.TYPE_PICKER_DATE -> FormElementPickerDate.createInstance()
            BaseFormElement.TYPE_PICKER_TIME -> FormElementPickerTime.createInstance()
            BaseFormElement.TYPE_PICKER_SINGLE -> FormElementPickerSingle().also { it.options = options?.toList() }
            BaseFormElement.TYPE_PICKER_MULTI -> FormElementPickerMulti().also { it.options = options?.toList() }
            BaseFormElement.TYPE_SWITCH -> FormElementSwitch.createInstance()
            BaseFormElement.TYPE_FILE -> FormElementFile.createInstance()
            BaseFormElement.TYPE_PHOTO -> FormElementPhoto.createInstance().setCanChooseFromGallery(canChooseFromGallery)
            BaseFormElement.TYPE_NOTE -> FormNote().also { it.justShowForNonAdmin = justShowForNonAdmin }
            BaseFormElement.TYPE_VIDEO -> FormElementVideo.createInstance().setCanChooseFromGallery(canChooseFromGallery)
            BaseFormElement.TYPE_USER -> FormElementUser.createInstance()
            BaseFormElement.TYPE_COMPUTATION -> FormElementComputation.createInstance()
            BaseFormElement.TYPE_TABLE -> FormElementTable()
            BaseFormElement.TYPE_CASCADE_COMBO_BOX -> FormElementCascadeComboBox.createInstance()
            BaseFormElement.TYPE_HELP_PHOTO -> FormHelpPhoto.createInstance().setJustShowForNonAdmin(justShowForNonAdmin)
            BaseFormElement.TYPE_HELP_VIDEO -> FormHelpVideo.createInstance().setJustShowForNonAdmin(justShowForNonAdmin)
            BaseFormElement.TYPE_NEW_ROW -> FormNewRow.createInstance()
            // location, barcode and country divisions keep their value as text only
            else -> BaseFormElement<Any>()
        }
        // Every element gets the shared properties whatever its class, so a type that falls to the
        // plain BaseFormElement still keeps its tag, title, value and rules.
        element.setType(type)
        element.setTag(tag)
        element.setPageTag(pageTag)
        element.setTitle(title)
        element.setDefaultValue(defaultValue)
        element.setValidationUrl(validationUrl)
        // The headers here and ext below are copied into new maps, so the element and this
        // definition never share a map. A null map becomes an empty one.
        element.setValidationHeaders(HashMap(validationHeaders ?: emptyMap<String, String>()))
        element.setHint(hint)
        element.setCode(code)
        element.setValue(value)
        element.setColor(color)
        element.setRequired(required)
        element.setInSummary(inSummary)
        element.setForAdmin(forAdmin)
        element.setReadOnlyForNonAdmins(readOnlyForNonAdmins)
        element.setReadOnly(readOnly)
        element.setSchema(schema)
        element.setDisplay(display)
        element.setDisplayConditions(displayConditions)
        element.setExt(HashMap(ext ?: emptyMap<String, String>()))
        return element
    }
}
