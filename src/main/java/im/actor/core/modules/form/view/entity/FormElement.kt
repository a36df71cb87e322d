package im.actor.core.modules.form.view.entity

/**
 * Editable copy of a form element's definition (see BaseFormElement.toFormElement), also read from
 * stored schemas as JSON.
 */
class FormElement {
    @JvmField var type = 0
    @JvmField var tag: String? = null
    @JvmField var pageTag: String? = null
    @JvmField var title: String? = null
    @JvmField var defaultValue: String? = null
    @JvmField var validationUrl: String? = null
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
    @JvmField var display: String? = null
    @JvmField var displayConditions: String? = null
    @JvmField var ext: HashMap<String, String>? = null
    @JvmField var justShowForNonAdmin = false
    @JvmField var isPrice = false
    @JvmField var canChooseFromGallery = false
    @JvmField var options: Array<String>? = null
}
