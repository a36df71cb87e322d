/*
 * Holds the suggestion strings returned for an autocomplete query.
 */
package im.actor.core.modules.form.entity.autocomplete

data class AutoCompleteResponse(
	val suggestions: List<String>
)
