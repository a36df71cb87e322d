/*
 * One page of the answer pager. It reads the submission and question ids from its arguments, fills
 * the matching input from the stored answer, and on submitAnswer reads the input back into an
 * Answer that replaces any earlier answer to the question. The host sets the callbacks, and each
 * is read only when its event fires. onResume reports this page as current, and the loaded
 * callback fires after filling. After a save, the change listener gets a non-null answer and the
 * submit callback gets the flags.
 */
package im.actor.core.modules.survey.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Answer
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.view.adapter.AnswerChoicesAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyAnswerItemFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import java.util.Date
import kotlinx.coroutines.launch

/**
 * One question of a submission (arguments PARAM_2 the submission, PARAM_3 the question): shows its
 * answer and writes the answer into the submission when the user moves on or finishes.
 */
class AnswerItemFragment : EntityFragment<SurveyModule, SurveyAnswerItemFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, false
) {

    /**
     * Called with (goNext, isFinish), only after the save has succeeded.
     */
    private var submitCallback: ((Boolean, Boolean) -> Unit)? = null
    private var currentFragmentCallback: ((AnswerItemFragment) -> Unit)? = null
    private var choiceAnswerLoadedCallback: (() -> Unit)? = null
    private var answerChangeListener: ((Question, Answer) -> Unit)? = null

    /**
     * Stays 0 until onViewCreated reads it.
     */
    private var submissionId = 0L
    /**
     * Stays null when no question in the schema matches PARAM_3; submitAnswer then does nothing.
     */
    private var question: Question? = null
    /**
     * The choice picked in the adapter; the adapter's empty id is stored as null, meaning no
     * choice.
     */
    private var choiceId: String? = null

    fun setSubmitCallback(callback: (Boolean, Boolean) -> Unit) {
        submitCallback = callback
    }

    fun setCurrentFragmentCallback(callback: (AnswerItemFragment) -> Unit) {
        currentFragmentCallback = callback
    }

    fun setChoiceAnswerLoadedCallback(callback: () -> Unit) {
        choiceAnswerLoadedCallback = callback
    }

    fun setAnswerChangeListener(listener: (Question, Answer) -> Unit) {
        answerChangeListener = listener
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SurveyAnswerItemFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        submissionId = requireArguments().getLong("PARAM_2")
        val question = module.getQuestions(peer).find { it.id == requireArguments().getString("PARAM_3") } ?: return
        this.question = question
        binding.surveyAnswerItemTitleTV.text = question.title
        binding.surveyAnswerItemFV.setDocument(peer, question.f_id, false)
        // Only the input for the question's type is shown; the other inputs are hidden.
        binding.surveyAnswerItemRateRB.isVisible = question.q_type == Question.TYPE_RATE
        binding.surveyAnswerItemChoicesRV.isVisible = question.q_type == Question.TYPE_MULTIPLE_CHOICE
        binding.surveyAnswerItemYesNoRG.isVisible = question.q_type == Question.TYPE_YES_NO
        binding.surveyAnswerItemTextET.isVisible = question.q_type == Question.TYPE_DESCRIPTIVE
        val choicesAdapter = AnswerChoicesAdapter(peer) { id, _ -> choiceId = id.ifEmpty { null } }
        choicesAdapter.setItems(question.choices)
        binding.surveyAnswerItemChoicesRV.layoutManager = LinearLayoutManager(requireContext())
        binding.surveyAnswerItemChoicesRV.adapter = choicesAdapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Runs after the views are set up, so the stored answer replaces the empty defaults.
            // The loaded callback fires even when there is no stored answer.
            val answer = module.getSubmission(peer, submissionId).answersList.find { it.q_id == question.id }
            // The rating is stored as a string, and a value that is not a number leaves the bar
            // unchanged.
            answer?.rate?.toFloatOrNull()?.let { binding.surveyAnswerItemRateRB.rating = it }
            choicesAdapter.setSelectedId(answer?.c_id)
            answer?.is_yes?.let {
                // "true" checks Yes; any other stored string checks No.
                binding.surveyAnswerItemYesNoRG.check(if (it == "true") R.id.surveyAnswerItemYesRB else R.id.surveyAnswerItemNoRB)
            }
            answer?.text?.let { binding.surveyAnswerItemTextET.setText(it) }
            choiceAnswerLoadedCallback?.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the page resumes, so the host always knows which page is showing.
        currentFragmentCallback?.invoke(this)
    }

    /**
     * The answer that the screen shows, or null when the question is left unanswered.
     */
    private fun readAnswer(question: Question): Answer? {
        val answer = Answer(question.id)
        when (question.q_type) {
            // A rating of 0 counts as unanswered; a rating of 3.0f is stored as "3.0".
            Question.TYPE_RATE -> answer.rate = binding.surveyAnswerItemRateRB.rating.takeIf { it > 0 }?.toDouble()?.toString()
            Question.TYPE_MULTIPLE_CHOICE -> answer.c_id = choiceId
            Question.TYPE_YES_NO -> answer.is_yes = when (binding.surveyAnswerItemYesNoRG.checkedRadioButtonId) {
                R.id.surveyAnswerItemYesRB -> "true"
                R.id.surveyAnswerItemNoRB -> "false"
                else -> null
            }
            else -> answer.text = binding.surveyAnswerItemTextET.text.toString().takeIf { it.isNotBlank() }
        }
        // An Answer with all four fields null counts as unanswered.
        return if (answer.rate == null && answer.c_id == null && answer.is_yes == null && answer.text == null) null else answer
    }

    /**
     * Writes this question's answer into the submission (and, on finish, its end), then tells the
     * pager to go on. A required question must be answered to go forward, unless the time is over.
     */
    fun submitAnswer(goNext: Boolean, isFinish: Boolean, timeIsOver: Boolean) {
        val question = question ?: return
        val answer = readAnswer(question)
        // Going back is never blocked. An unanswered required question with goNext true shows the
        // toast and stays on the page, unless timeIsOver is true; then it saves without an answer.
        if (answer == null && question.isRequired && (goNext || isFinish) && !timeIsOver) {
            toast(R.string.survey_answer_required)
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val submission = module.getSubmission(peer, submissionId)
            // The old answer to this question is removed and the new one is appended at the end.
            // For example, answers for q1 and q2 with a new q1 answer become q2 then q1, and an
            // unanswered q1 leaves only q2.
            submission.answersList = ArrayList(submission.answersList.filter { it.q_id != question.id } + listOfNotNull(answer))
            if (isFinish) {
                // On finish, status is set to 1 and endTime to the current time in milliseconds.
                submission.status = 1
                submission.endTime = Date().time
            }
            // Saved as not pending. The callbacks wait for the promise, so a failed save leaves
            // the pager where it is.
            execute(module.updateSubmission(peer, submission, false)).then {
                answer?.let { answerChangeListener?.invoke(question, it) }
                submitCallback?.invoke(goNext, isFinish)
            }
        }
    }
}
