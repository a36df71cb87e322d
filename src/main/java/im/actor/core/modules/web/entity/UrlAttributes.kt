/*
 * Holds the URL configured for a chat's web view.
 */
package im.actor.core.modules.web.entity

data class UrlAttributes(
    val url: String,
)
