package im.actor.core.modules.exam.storage

import androidx.room.Entity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.exam.entity.Answer
import im.actor.core.modules.exam.entity.Submission

/**
 * One row per submission, keyed by the exam group and the submission's message id. status: 0 in
 * progress, 1 finished, 2 corrected (passed tells the result).
 */
@Entity(tableName = "exam_submission", primaryKeys = ["peerId", "randomId"])
data class SubmissionModel(
    val peerId: Int,
    val randomId: Long,
    val senderId: Int,
    var status: Int,
    val startTime: Long,
    var endTime: Long?,
    var answers: String?,
    var info: String?,
    var passed: Boolean?,
    val isPending: Boolean = false
) {
    /**
     * The answers, parsed on each read; setting it writes the whole list back into answers.
     */
    var answersList: ArrayList<Answer>
        get() = Gson().fromJson(answers, object : TypeToken<ArrayList<Answer>>() {}.type) ?: ArrayList()
        set(value) {
            answers = Gson().toJson(value)
        }

    companion object {
        fun create(peerId: Int, rid: Long, senderId: Int, model: Submission, pending: Boolean = false) = SubmissionModel(
            peerId, rid, senderId, model.status, model.start_time, model.end_time, model.answers, model.info,
            model.admin_passed, pending
        )
    }
}
