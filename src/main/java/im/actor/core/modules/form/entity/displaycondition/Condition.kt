/*
 * A serializable rule that compares a tagged field to an optional constant.
 */
package im.actor.core.modules.form.entity.displaycondition

import java.io.Serializable

data class Condition(
    val id: String,
    val fieldTag: String,
    val operator: Operator,
    val constant: String?
) : Serializable
