/*
 * Carries the requesting user's id and the query text for autocomplete.
 */
package im.actor.core.modules.form.entity.autocomplete

data class AutoCompleteRequest(
	val user_id: Int,
	val query: String
)
