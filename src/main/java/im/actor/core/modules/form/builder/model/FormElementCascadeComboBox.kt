package im.actor.core.modules.form.builder.model

/**
 * Choice from levels of a list fetched from an address; ext holds "fetchURL" and "cascadeLevels".
 */
class FormElementCascadeComboBox : BaseFormElement<FormElementCascadeComboBox?>() {
    companion object {
        @JvmStatic
        fun createInstance(): FormElementCascadeComboBox {
            return FormElementCascadeComboBox().apply { type = TYPE_CASCADE_COMBO_BOX }
        }
    }
}
