/*
 * Room entity for one exam submission, keyed by peer and randomId, with a factory that turns an
 * EduExamSubmission entity into a row for a given sender.
 */
package im.actor.core.modules.education.storage.exam

import androidx.room.Entity
import im.actor.core.modules.education.entity.exam.EduExamAnswer
import im.actor.core.modules.education.entity.exam.EduExamSubmission

/**
 * The same composite key as exam_questions lets randomIds repeat across peers.
 */
@Entity(tableName = "exam_submissions", primaryKeys = ["peerId", "randomId"])
data class EduExamSubmissionModel(
    val peerId: Int,
    val randomId: Long,
    val senderId: Int,
    val examId: Long,
    var status: Int,
    val startTime: Long,
    var endTime: Long?,
    var answers: ArrayList<EduExamAnswer>,
    var info: String?,
    var passed: Boolean?,
    val isPending: Boolean = false
) {
    companion object {
        /**
         * Maps start_time and end_time to startTime and endTime, and admin_passed to passed. A
         * null answers list becomes an empty one, so the stored answers column is never null.
         */
        fun create(
            peerId: Int,
            rid: Long,
            senderId: Int,
            model: EduExamSubmission,
            pending: Boolean = false
        ): EduExamSubmissionModel {
            return EduExamSubmissionModel(
                peerId = peerId,
                randomId = rid,
                senderId = senderId,
                examId = model.examId,
                status = model.status,
                startTime = model.start_time,
                endTime = model.end_time,
                answers = model.answers ?: ArrayList(),
                info = model.info,
                passed = model.admin_passed,
                isPending = pending
            )
        }
    }
}
