package im.actor.core.modules.form.entity.validation

/**
 * Groups field values by row; a null row means outside a table.
 */
data class RowValue(
    val row: Int?,                 //Если null, то компонент не в таблице
    val value: List<CodeValue>?,    // список Код-Value
) {
}
