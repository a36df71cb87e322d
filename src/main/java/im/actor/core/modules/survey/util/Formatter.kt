/*
 * Builds localized display strings for survey screens: an elapsed duration in readable units, and
 * a count of questions against answered entries. Both results pass through LayoutUtil.formatNumber
 * before being returned.
 */
package im.actor.core.modules.survey.util

import android.content.Context
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.sdk.R
import im.actor.sdk.util.LayoutUtil

class Formatter {
    companion object {
        /**
         * diff is treated as milliseconds, and integer division truncates. For example, 3,725,000
         * gives sec 3725, min 2 and hrs 1, so the hours-and-minutes string is used. Seconds appear
         * only under one minute, and an exact hour such as 3,630,000 shows hours only.
         */
        fun formatDuration(context: Context, diff: Long): String {
            val sec = diff / 1000
            // minutes within the current hour
            val min = sec / 60 % 60
            val hrs = sec / 60 / 60
            return LayoutUtil.formatNumber(
                if (min == 0L && hrs == 0L) context.getString(
                    R.string.duration_sec_hint,
                    sec.toString()
                )
                else if (hrs == 0L) context.getString(R.string.duration_min_hint, min.toString())
                else if (min == 0L) context.getString(R.string.duration_hrs_hint, hrs.toString())
                else context.getString(R.string.duration_min_hrs_hint, hrs.toString(), min.toString())
            )
        }

        fun formatSurveyResults(
            context: Context,
            model: SubmissionModel,
            questions: ArrayList<Question>
        ): String {
            // Only questions with q_type 1 are counted, while answers count whenever c_id is
            // non-null and non-blank, so the two numbers come from different lists and need not
            // match.
            val questionSize = questions.filter { it.q_type == 1 }.size
            val answeredQuestions =
                model.answersList.filter { !it.c_id.isNullOrBlank() }.size
            return LayoutUtil.formatNumber(
                context.getString(
                    R.string.survey_report_answered_question_test,
                    questionSize,
                    answeredQuestions
                )
            )
        }
    }
}
