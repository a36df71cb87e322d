package im.actor.core.modules.form.entity.validation

/**
 * Validation result for one field; options, value and messages may be null.
 */
data class FieldResponse(
    val code: String,  //код поля, для которого возвращается результат валидации
    val options: List<String>?, //Исправленный options, value, error_messages True/False
    val value: String?,
    val has_error: Boolean,
    val error_messages: List<String>?
) {
}
