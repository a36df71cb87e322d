/*
 * A tree node with an optional parent_id; toString returns only the name.
 */
package im.actor.core.modules.form.entity

data class CascadeData(val id: Long, val name: String, val parent_id: Long? = null) {
    override fun toString(): String = name
}
