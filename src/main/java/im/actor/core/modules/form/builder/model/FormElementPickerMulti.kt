package im.actor.core.modules.form.builder.model

class FormElementPickerMulti : BaseFormElement<FormElementPickerMulti?>() {
    var options: List<String>? = null

    /**
     * The value holds the chosen options joined with ", " (see FormElementPickerMultiViewHolder).
     */
    val optionsSelected: List<String>
        get() = if (value.isEmpty()) emptyList() else value.split(", ")
}
