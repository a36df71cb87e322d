/*
 * Groups the conditions with an optional formula. Both default to null.
 */
package im.actor.core.modules.form.entity.displaycondition

import java.io.Serializable

data class DisplayCondition(
        var formula: String? = null,
        var conditions: List<Condition>? = null
) : Serializable
