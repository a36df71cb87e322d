/*
 * Single-choice field; FormBuilder.updateFieldOptions can replace its options list.
 */
package im.actor.core.modules.form.builder.model

class FormElementPickerSingle : BaseFormElement<FormElementPickerSingle?>() {
    var options: List<String>? = null
}
