package im.actor.core.modules.form.entity.validation

/**
 * Validation messages for one field; several messages may apply together.
 */
data class Error(
    val code: String,       //код поля для которого текст ошибки
    val message: List<String>
)
