/*
 * A data class wrapping one mutable name string.
 */
package im.actor.core.modules.form.entity

data class CascadeLevel(var name: String)
