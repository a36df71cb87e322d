package im.actor.core.modules.exam.util

import android.content.Context
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.runtime.Runtime
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Formatter {
    companion object {

        /**
         * The user's name; a user who is not known yet is loaded first, and onLoaded runs then.
         */
        fun userName(uid: Int, onLoaded: () -> Unit): String {
            val user = ActorSDKMessenger.users().getOrNull(uid)
            if (user == null) {
                ActorSDKMessenger.messenger().moduleContext.updatesModule.loadRequiredPeers(arrayOf(uid.toLong()))
                    .then { Runtime.postToMainThread { onLoaded() } }
            }
            return user?.completeName?.get() ?: ""
        }

        /**
         * An exam's opening or closing time as its settings show it (empty: none).
         */
        fun formatTime(time: Long?): String = time?.let { SimpleDateFormat(TIME, Locale.US).format(Date(it)) } ?: ""

        /**
         * The time in the settings' form, null when empty; ParseException when not in that form.
         */
        fun parseTime(text: String): Long? = text.trim().takeIf { it.isNotEmpty() }?.let { SimpleDateFormat(TIME, Locale.US).parse(it)!!.time }

        private const val TIME = "yyyy-MM-dd HH:mm"

        fun formatDuration(context: Context, diff: Long): String =
            im.actor.core.modules.survey.util.Formatter.formatDuration(context, diff)

        /**
         * How many multiple-choice questions were answered right; withScore adds the score that
         * the answers earn (a right choice earns its question's score, a corrected answer the score
         * its examiner gave) out of the exam's total.
         */
        fun formatTestResults(context: Context, submission: SubmissionModel, questions: ArrayList<Question>, withScore: Boolean): String {
            val answers = submission.answersList
            val choiceQuestions = questions.filter { it.q_type == 1 }
            val right = choiceQuestions.filter { q -> answers.any { it.q_id == q.id && it.c_id != null && it.c_id == q.correct_ids?.firstOrNull() } }
            val score = right.fold(BigDecimal.ZERO) { sum, q -> sum.add(BigDecimal(q.score.toString())) }
                .add(answers.fold(BigDecimal.ZERO) { sum, a -> sum.add(a.admin_score?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO) })
            return formatTestResults(context, right.size, choiceQuestions.size, score,
                questions.fold(BigDecimal.ZERO) { sum, q -> sum.add(BigDecimal(q.score.toString())) }, withScore)
        }

        /**
         * In progress, finished, or (once corrected) passed or failed.
         */
        fun formatStatus(context: Context, status: Int, passed: Boolean?, isAdmin: Boolean): String = context.getString(
            when {
                status == 0 -> R.string.exam_status_doing
                status == 1 -> if (isAdmin) R.string.exam_status_finish else R.string.exam_status_waiting_correction
                passed == true -> R.string.exam_status_success
                else -> R.string.exam_status_failure
            }
        )

        fun formatTestResults(context: Context, right: Int, total: Int, score: BigDecimal, maxScore: BigDecimal, withScore: Boolean): String {
            val text = context.getString(R.string.exam_result_right_answers, right, total) +
                if (withScore) "\n" + context.getString(R.string.exam_result_score, score.stripTrailingZeros().toPlainString(),
                    maxScore.stripTrailingZeros().toPlainString()) else ""
            return LayoutUtil.formatNumber(text)
        }
    }
}
