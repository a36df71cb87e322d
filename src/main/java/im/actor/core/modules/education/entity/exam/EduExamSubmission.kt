/*
 * Carries one exam submission (times, answers, status, admin result) as an EntityModel; the
 * companion's create copies a stored EduExamSubmissionModel row field by field, renaming passed to
 * admin_passed.
 */
package im.actor.core.modules.education.entity.exam

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel

import java.util.ArrayList

class EduExamSubmission(
    val examId: Long,
    val status: Int = 0,
    val start_time: Long,
    var end_time: Long? = null,
    var answers: ArrayList<EduExamAnswer>? = null,
    val info: String? = null,
    val admin_passed: Boolean? = null
) : EntityModel{
    companion object {
        /**
         * Type tag for this entity, distinct from the item type strings used in ItemModel.
         */
        const val DATA_TYPE = "exam_submission"

        /**
         * end_time and answers stay null when the stored row holds null.
         */
        fun create(model: EduExamSubmissionModel): EduExamSubmission {
            return EduExamSubmission(
                examId = model.examId,
                status = model.status,
                start_time = model.startTime,
                end_time = model.endTime,
                answers = model.answers,
                info = model.info,
                admin_passed = model.passed,
            )
        }
    }
}
