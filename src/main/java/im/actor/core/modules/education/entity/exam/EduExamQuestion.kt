/*
 * Describes an exam question with its exam id, title, optional file fields, type, score, correct
 * ids and choices, all mutable vars; create fills one from an EduExamQuestionModel.
 */
package im.actor.core.modules.education.entity.exam

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.util.JavaUtil

import java.util.ArrayList

class EduExamQuestion(var exam_id: Long,
                      var title: String,
                      var f_type: Int? = null,
                      var f_id: Long? = null,
                      var correct_ids: ArrayList<String>? = null,
                      var q_type: Int,
                      var score: Double,
                      var choices: ArrayList<EduExamChoice>? = null,
                      var sort_key: Long = JavaUtil.getSortKey(0L)) : EntityModel {

    companion object {
        const val DATA_TYPE = "exam_question"

        /**
         * Arguments go by position, so swapping same-typed constructor parameters such as f_type
         * and q_type would misassign values without a compile error.
         */
        fun create(it: EduExamQuestionModel): EduExamQuestion =
                EduExamQuestion(it.examId, it.title, it.f_type, it.f_id, it.correct_ids, it.q_type, it.score, it.choices, it.sort_key)
    }
}
