/*
 * Models one survey question whose q_type picks one of the four companion constants, with optional
 * choices, display conditions and ordering.
 */
package im.actor.core.modules.survey.entity

import im.actor.core.util.JavaUtil

data class Question(
    var id: String,
    var title: String,
    var f_type: Int? = null,
    var f_id: Long? = null,
    var q_type: Int = TYPE_RATE,/*0:rate, 1:multi choice, 2:yes_no,3 Long text*/
    var choices: ArrayList<Choice>? = null,/*0 or more*/
    var displayConditions: String? = null,
    var sort_key: Long = JavaUtil.getSortKey(0L),
    var isRequired: Boolean = false
) {
    /**
     * A plain copy() shares the choices list; a non-empty list is wrapped in a new ArrayList so
     * adding or removing choices affects only one copy, though the Choice objects themselves stay
     * shared and an empty list stays shared too.
     */
    fun deepCopy(): Question {
        return if (this.choices.isNullOrEmpty())
            copy()
        else
            copy(choices = ArrayList(this.choices!!))
    }
    companion object {
        const val TYPE_RATE = 0
        const val TYPE_MULTIPLE_CHOICE = 1
        const val TYPE_YES_NO = 2
        const val TYPE_DESCRIPTIVE = 3
    }
}
