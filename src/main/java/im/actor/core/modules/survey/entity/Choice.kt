/*
 * Describes one option of a question; sort_key defaults to JavaUtil.getSortKey(0L) when omitted.
 */
package im.actor.core.modules.survey.entity

import im.actor.core.util.JavaUtil

data class Choice(
    val id: String,
    var title: String,
    var f_type: Int?,
    var f_id: Long?,
    var sort_key: Long = JavaUtil.getSortKey(0L),
)
