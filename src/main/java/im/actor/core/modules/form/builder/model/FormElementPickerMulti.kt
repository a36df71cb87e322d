package im.actor.core.modules.form.builder.model

class FormElementPickerMulti : BaseFormElement<FormElementPickerMulti?>() {
    var options: List<String>? = null
}
