/*
 * Room entity holding one exam question, keyed by peer and randomId, with a factory that builds a
 * row from an EduExamQuestion entity; choices and correct_ids are stored as lists on the row
 * itself.
 */
package im.actor.core.modules.education.storage.exam

import androidx.room.Entity
import im.actor.core.modules.education.entity.exam.EduExamChoice
import im.actor.core.modules.education.entity.exam.EduExamQuestion
import im.actor.core.util.JavaUtil

/**
 * The composite key lets the same randomId exist under different peers, and it is the key the
 * REPLACE upsert matches on.
 */
@Entity(tableName = "exam_questions", primaryKeys = ["peerId", "randomId"])
data class EduExamQuestionModel(
    val peerId: Int,
    val randomId: Long,
    val examId: Long,
    var title: String,
    var f_type: Int?,
    var f_id: Long?,
    var correct_ids: ArrayList<String>?,
    var q_type: Int,
    var score: Double,
    var choices: ArrayList<EduExamChoice>?,
    var sort_key: Long = JavaUtil.getSortKey(0L),
    var isPending: Boolean = false
) {
    companion object {
        /**
         * Copies the question entity field by field into a row for the given peer and randomId.
         * sort_key comes from the entity, so the JavaUtil default is used only when the
         * constructor is called directly. The row is marked pending only when the caller passes
         * true.
         */
        fun create(
            peerId: Int,
            rid: Long,
            model: EduExamQuestion,
            pending: Boolean = false
        ): EduExamQuestionModel {
            return EduExamQuestionModel(
                peerId = peerId,
                randomId = rid,
                examId = model.exam_id,
                title = model.title,
                f_type = model.f_type,
                f_id = model.f_id,
                correct_ids = model.correct_ids,
                q_type = model.q_type,
                score = model.score,
                choices = model.choices,
                sort_key = model.sort_key,
                isPending = pending
            )
        }
    }
}
