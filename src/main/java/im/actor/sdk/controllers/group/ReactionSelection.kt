/*
 * One reaction code paired with its mutable enabled flag for selection.
 */
package im.actor.sdk.controllers.group

data class ReactionSelection(val code: String, var enable: Boolean = false)
