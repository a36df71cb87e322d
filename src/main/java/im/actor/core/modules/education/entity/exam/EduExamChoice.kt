/*
 * A question choice keyed by a string id; other fields are vars, with sort_key defaulting via
 * JavaUtil.getSortKey.
 */
package im.actor.core.modules.education.entity.exam

import im.actor.core.util.JavaUtil

data class EduExamChoice(val id: String,
                         var title: String,
                         var f_type: Int? = null,
                         var f_id: Long? = null,
                         var sort_key: Long = JavaUtil.getSortKey(0L))
