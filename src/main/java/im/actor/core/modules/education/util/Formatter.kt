/*
 * Counts the right answers and the score of a course exam's submission, then hands both to the
 * exam groups' formatter.
 */
package im.actor.core.modules.education.util

import android.content.Context
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import java.math.BigDecimal

class Formatter {
    companion object {

        /**
         * As the exam groups' results: right answers of the multiple-choice questions, and with
         * withScore the score the answers earn (right choices and examiners' scores).
         */
        fun formatTestResults(context: Context, submission: EduExamSubmissionModel, questions: List<EduExamQuestionModel>, withScore: Boolean): String {
            // Only multiple-choice questions (q_type 1) count toward right answers and toward the
            // right/total pair.
            val choiceQuestions = questions.filter { it.q_type == 1 }
            // A question is right when some answer to it names a choice equal to the first of its
            // correct ids. An answer with no choice never matches.
            val right = choiceQuestions.filter { q ->
                submission.answers.any { it.q_id == q.randomId && it.c_id != null && it.c_id == q.correct_ids?.firstOrNull() }
            }
            // Example: right questions worth 2 and 1, plus an examiner score of 1.5 on a
            // descriptive answer, sum to 4.5. Each value passes through its string form before
            // being added as a BigDecimal.
            val score = (right.map { it.score } + submission.answers.mapNotNull { it.admin_score })
                .fold(BigDecimal.ZERO) { sum, s -> sum.add(BigDecimal(s.toString())) }
            // The maximum is the sum of every question's score, descriptive questions included.
            return im.actor.core.modules.exam.util.Formatter.formatTestResults(context, right.size, choiceQuestions.size, score,
                questions.fold(BigDecimal.ZERO) { sum, q -> sum.add(BigDecimal(q.score.toString())) }, withScore)
        }
    }
}
