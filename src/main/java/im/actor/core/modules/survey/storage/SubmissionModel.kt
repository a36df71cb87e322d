/*
 * Stores one survey submission as a Room row, keyed by peerId plus randomId. Answers and info stay
 * as JSON strings. answersList converts answers to and from a list of Answer with Gson on each
 * access. create builds a row from a Submission and adds the peer, id, sender and pending flag
 * that the Submission lacks.
 */
package im.actor.core.modules.survey.storage

import androidx.room.Entity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.survey.entity.Answer
import im.actor.core.modules.survey.entity.Submission
import java.util.ArrayList

@Entity(tableName = "survey_submission", primaryKeys = ["peerId", "randomId"])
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
    val isPending: Boolean = false,
) {
    var answersList: ArrayList<Answer>
        get() {
            // Gson returns null for a null answers string, so the getter falls back to an empty
            // list. Each read parses a fresh list, so changes to it reach answers only when the
            // list is assigned back.
            return Gson().fromJson(this.answers, object : TypeToken<ArrayList<Answer>>() {}.type) ?: ArrayList()
        }
        set(item) {
            this.answers = Gson().toJson(item)
        }


    companion object {
        fun create(peerId: Int, rid: Long, senderId: Int, model: Submission, pending: Boolean = false): SubmissionModel {
            return SubmissionModel(
                peerId = peerId,
                randomId = rid,
                senderId = senderId,
                status = model.status,
                startTime = model.start_time,
                endTime = model.end_time,
                answers = model.answers,
                info = model.info,
                passed = model.admin_passed,
                isPending = pending
            )
        }


    }
}
