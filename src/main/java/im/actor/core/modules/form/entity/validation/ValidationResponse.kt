/*
 * Response body holding one validation result for each returned field code.
 */
package im.actor.core.modules.form.entity.validation

data class ValidationResponse(
    val data: List<FieldResponse>
)
