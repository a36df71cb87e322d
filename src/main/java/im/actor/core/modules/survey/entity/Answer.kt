/*
 * Holds one response tied to a question by q_id; every other field is nullable and defaults to
 * null.
 */
package im.actor.core.modules.survey.entity

class Answer(
    val q_id: String,
    var text: String? = null,
    var rate: String? = null,/*rate*/
    var c_id: String? = null,
    var is_yes: String? = null,
    var f_id: Long? = null,
    var admin_score: Double? = null,
    var admin_comment: String? = null
)
