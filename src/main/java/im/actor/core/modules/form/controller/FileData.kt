/*
 * Ties an uploaded file's rid to its form element and table position.
 */
package im.actor.core.modules.form.controller

data class FileData(
    val elementTag: String,
    val rid: Long,
    val recordIndex: Int,
    val tableTag: String
)
