/*
 * Shows, for one submission, every question the survey module now lists, each paired with the
 * submission's answer found by question id. Questions without an answer still get a row.
 * answerText turns an answer into display text by question type. The correction and result screens
 * also use it, and the result screen compares its strings.
 */
package im.actor.core.modules.survey.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.survey.entity.Answer
import im.actor.core.modules.survey.entity.Question
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveySubmissionAnswerItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil

/**
 * Each question of the survey with the answer that the submission gave it, and the admin's
 * comment; a tap hands the question on.
 */
class SubmissionAnswersAdapter(
    peer: Peer,
    private val answers: ArrayList<Answer>,
    private val callback: (Question) -> Unit
) : RecyclerView.Adapter<SubmissionAnswersAdapter.ViewHolder>() {

    /**
     * Rows follow the question list, not the answers, so an answer to a question no longer listed
     * never shows.
     */
    private val questions = ActorSDKMessenger.messenger().surveyModule.getQuestions(peer)

    override fun getItemCount(): Int = questions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(SurveySubmissionAnswerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(questions[position])
    }

    inner class ViewHolder(private val itemBinding: SurveySubmissionAnswerItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(question: Question) {
            val answer = answers.find { it.q_id == question.id }
            itemBinding.surveySubmissionAnswerQuestionTV.text = question.title
            itemBinding.surveySubmissionAnswerValueTV.text = answerText(itemBinding.root.context, question, answer)
            // The comment line is hidden when there is no answer, or when its comment is null or
            // blank.
            itemBinding.surveySubmissionAnswerCommentTV.isVisible = !answer?.admin_comment.isNullOrBlank()
            itemBinding.surveySubmissionAnswerCommentTV.text = answer?.admin_comment
            itemBinding.root.setOnClickListener { callback(question) }
        }
    }

    companion object {
        /**
         * The answer as its question shows it: the rating, the choice's title, yes or no, or the text.
         */
        fun answerText(context: Context, question: Question, answer: Answer?): String {
            val text = when (question.q_type) {
                // The rating is stored as text and may carry decimals: "4.0" and "4.7" both show
                // as 4, because toInt drops the fraction. Text that is not a number counts as no
                // answer.
                Question.TYPE_RATE -> answer?.rate?.toDoubleOrNull()?.let { LayoutUtil.formatNumber(it.toInt()) }
                Question.TYPE_MULTIPLE_CHOICE -> question.choices?.find { it.id == answer?.c_id }?.title
                // is_yes is compared with the string "true"; any other non-null value shows as no.
                Question.TYPE_YES_NO -> answer?.is_yes?.let { context.getString(if (it == "true") R.string.dialog_yes else R.string.dialog_no) }
                else -> answer?.text
            }
            // Every missing case, from a null answer to an empty text or a choice id matching no
            // choice, falls back to the no-answer string.
            return if (text.isNullOrBlank()) context.getString(R.string.form_no_answer) else text
        }
    }
}
