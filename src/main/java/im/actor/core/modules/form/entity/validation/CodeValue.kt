package im.actor.core.modules.form.entity.validation

/**
 * Pairs a field code with its value; the value may be null.
 */
data class CodeValue(
    val code: String,    //компонент, по которому определяется правило валидации
    val value: String?   //значение, которое надо валидировать
) {
}
