/*
 * An answer tied to q_id; every other field is a nullable var that can be set after construction.
 */
package im.actor.core.modules.education.entity.exam

data class EduExamAnswer(val q_id: Long,
                         var text: String? = null,
                         var c_id: String? = null,
                         var f_id: Long? = null,
                         var admin_score: Double? = null,
                         var admin_comment: String? = null)
