/*
 * Holds a page description with an optional f_id, compared by value.
 */
package im.actor.core.modules.survey.entity

data class Page(
    var desc: String,
    var f_id: Long?,
)
