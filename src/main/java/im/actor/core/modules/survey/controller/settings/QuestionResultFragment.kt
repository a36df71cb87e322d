package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.view.adapter.SubmissionAnswersAdapter
import im.actor.sdk.databinding.FormQuestionResultBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import kotlinx.coroutines.launch

/**
 * The results of one question (PARAM_1 its id): each answer that the submissions gave, with how
 * many gave it and their share; a descriptive question lists its answers' texts.
 */
class QuestionResultFragment : EntityFragment<SurveyModule, FormQuestionResultBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FormQuestionResultBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val id = requireActivity().intent.getStringExtra("PARAM_1")
        val question = module.getQuestions(peer).find { it.id == id } ?: return
        setTitle(question.title)
        lifecycleScope.launch {
            val answers = module.getSubmissions(peer).mapNotNull { submission -> submission.answersList.find { it.q_id == id } }
                .map { SubmissionAnswersAdapter.answerText(requireContext(), question, it) }
            binding.formQuestionResultTV.text = if (question.q_type == Question.TYPE_DESCRIPTIVE) {
                answers.joinToString("\n")
            } else {
                val options = when (question.q_type) {
                    Question.TYPE_RATE -> (1..5).map { LayoutUtil.formatNumber(it) }
                    Question.TYPE_MULTIPLE_CHOICE -> question.choices.orEmpty().map { it.title }
                    else -> listOf(getString(im.actor.sdk.R.string.dialog_yes), getString(im.actor.sdk.R.string.dialog_no))
                }
                options.joinToString("\n") { option ->
                    val count = answers.count { it == option }
                    val percent = if (answers.isEmpty()) 0 else count * 100 / answers.size
                    "$option: ${LayoutUtil.formatNumber(count)} (${LayoutUtil.formatNumber(percent)}%)"
                }
            }
        }
    }
}
