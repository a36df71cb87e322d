package im.actor.core.modules.form.builder.model

/**
 * The "add a field" row the designer shows at the end of each page (type -1). Its tag "f-2" gives
 * the drag list the id -2, which no field has and the drag list does not use (-1 is its "none").
 */
class FormNewRow : BaseFormElement<FormNewRow?>() {
    companion object {
        @JvmStatic
        fun createInstance(): FormNewRow {
            return FormNewRow().apply { type = TYPE_NEW_ROW; tag = "f-2" }
        }
    }
}
