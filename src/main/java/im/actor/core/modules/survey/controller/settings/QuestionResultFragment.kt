/*
 * Finds the question named in the intent, then in a coroutine loads every submission and takes
 * each one's answer to that question. Each answer becomes the same display text the submission
 * screen uses. A descriptive question lists those texts one per line. For the other types the
 * texts are counted against the possible options, charted, and listed with counts and whole-number
 * percentages. Matching is on display text, so an answer counts toward an option only when the two
 * texts are exactly equal.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.util.SurveyPercentFormatter
import im.actor.core.modules.survey.view.adapter.SubmissionAnswersAdapter
import im.actor.sdk.databinding.FormQuestionResultBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import kotlinx.coroutines.launch

/**
 * The results of one question (PARAM_1 its id): each answer that the submissions gave, with how
 * many gave it and their share, drawn as a bar chart for a rating and a pie for the others; a
 * descriptive question lists its answers' texts.
 */
class QuestionResultFragment : EntityFragment<SurveyModule, FormQuestionResultBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FormQuestionResultBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val id = requireActivity().intent.getStringExtra("PARAM_1")
        // An unknown id leaves the screen empty.
        val question = module.getQuestions(peer).find { it.id == id } ?: return
        setTitle(question.title)
        lifecycleScope.launch {
            // Submissions with no answer to this question are dropped, so they count in neither
            // the total nor any share.
            val answers = module.getSubmissions(peer).mapNotNull { submission -> submission.answersList.find { it.q_id == id } }
                .map { SubmissionAnswersAdapter.answerText(requireContext(), question, it) }
            binding.formQuestionResultTV.text = if (question.q_type == Question.TYPE_DESCRIPTIVE) {
                answers.joinToString("\n")
            } else {
                // Any remaining type, such as yes/no, is counted against the yes and no strings.
                val options = when (question.q_type) {
                    // Ratings are counted against 1 to 5, formatted the same way answerText
                    // formats a rating, so the two texts can match.
                    Question.TYPE_RATE -> (1..5).map { LayoutUtil.formatNumber(it) }
                    Question.TYPE_MULTIPLE_CHOICE -> question.choices.orEmpty().map { it.title }
                    else -> listOf(getString(im.actor.sdk.R.string.dialog_yes), getString(im.actor.sdk.R.string.dialog_no))
                }
                // Answers ["Yes","Yes","No"] give Yes to 2 and No to 1. An answer that matches no
                // option, such as the no-answer text, still counts in answers.size but toward no
                // option.
                val counts = options.map { option -> option to answers.count { it == option } }
                if (question.q_type == Question.TYPE_RATE) {
                    binding.questionResultBarChart.visibility = View.VISIBLE
                    // Each bar carries an option's raw count, labelled with the option's text.
                    binding.questionResultBarChart.setData(counts.map { BarEntry(it.second.toFloat(), it.first) },
                        SurveyPercentFormatter(binding.questionResultBarChart, 0))
                } else {
                    val chart = binding.questionResultPieChart
                    chart.visibility = View.VISIBLE
                    // The pie draws each slice as its share of the total count rather than as the
                    // raw count.
                    chart.setUsePercentValues(true)
                    chart.data = PieData(PieDataSet(counts.map { PieEntry(it.second.toFloat(), it.first) }, question.title))
                        .also { it.setValueFormatter(SurveyPercentFormatter(chart, 0)) }
                }
                // Integer division truncates, so 1 of 3 answers shows 33% and the shares need not
                // add up to 100. With no answers every share is 0, and no division by zero
                // happens.
                counts.joinToString("\n") { (option, count) ->
                    val percent = if (answers.isEmpty()) 0 else count * 100 / answers.size
                    "$option: ${LayoutUtil.formatNumber(count)} (${LayoutUtil.formatNumber(percent)}%)"
                }
            }
        }
    }
}
