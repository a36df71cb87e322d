/*
 * A page tag with an optional validation URL and header map.
 */
package im.actor.core.modules.form.entity

data class Page(
    var tag: String,
    var validationUrl: String?,
    var validationHeaders: HashMap<String, String>?
)
