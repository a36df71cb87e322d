/*
 * Request body that pairs a user and app with the submitted field code-value pairs.
 */
package im.actor.core.modules.form.entity.validation

data class ValidationRequest(
    val user_id: Int,
    val app_id: Int,
    val submission: List<CodeValue>
)
