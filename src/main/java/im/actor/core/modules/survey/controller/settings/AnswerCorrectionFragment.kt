/*
 * Finds one question through the survey module and, in a coroutine, the submission it belongs to.
 * It shows the question, the answer's text and any stored score and comment. On Next it writes the
 * edited score and comment back into that submission's answer list and sends the whole submission
 * through updateSubmission. Both ids are read from the intent in onViewCreated and reused when
 * saving. The edit fields and the Next item follow the same admin check.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Answer
import im.actor.core.modules.survey.view.adapter.SubmissionAnswersAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyAnswerCorrectionFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import kotlinx.coroutines.launch

/**
 * One answer of a submission (PARAM_1 the submission, PARAM_2 the question): an admin gives it a
 * score and a comment; others read them.
 */
class AnswerCorrectionFragment : EntityFragment<SurveyModule, SurveyAnswerCorrectionFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    /**
     * Stays 0 until onViewCreated reads it from the intent.
     */
    private var submissionId = 0L
    private var questionId: String? = null

    init {
        setTitle(R.string.survey_result)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SurveyAnswerCorrectionFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        questionId = requireActivity().intent.getStringExtra("PARAM_2")
        // An unknown question id leaves the screen blank: no field is filled and no submission is
        // loaded.
        val question = module.getQuestions(peer).find { it.id == questionId } ?: return
        // Only a user who may edit admins can score; for everyone else the fields are read-only,
        // and onCreateOptionsMenu hides Next by the same check.
        val isAdmin = groupVM.isCanEditAdmins.get()
        binding.surveyCorrectionScoreET.isEnabled = isAdmin
        binding.surveyCorrectionCommentET.isEnabled = isAdmin
        binding.surveyCorrectionQuestionTV.text = question.title
        lifecycleScope.launch {
            // With no answer to this question, the score and comment fields stay empty and
            // answerText shows its no-answer text.
            val answer = module.getSubmission(peer, submissionId).answersList.find { it.q_id == questionId }
            binding.surveyCorrectionAnswerTV.text = SubmissionAnswersAdapter.answerText(requireContext(), question, answer)
            // A stored score of 7.5 shows as "7.5"; a null score shows as an empty field.
            binding.surveyCorrectionScoreET.setText(answer?.admin_score?.toString().orEmpty())
            binding.surveyCorrectionCommentET.setText(answer?.admin_comment.orEmpty())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (groupVM.isCanEditAdmins.get()) {
            inflater.inflate(R.menu.next, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // Saving needs a connection, so while connecting the user is told and nothing is sent.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return true
        }
        lifecycleScope.launch {
            val submission = module.getSubmission(peer, submissionId)
            val answers = submission.answersList
            // For a question the participant left unanswered, a new Answer is appended so the
            // admin can still score it.
            val answer = answers.find { it.q_id == questionId } ?: Answer(questionId!!).also { answers.add(it) }
            // Text that is not a number, such as "abc" or an empty field, sets the score to null;
            // a blank comment likewise becomes null.
            answer.admin_score = binding.surveyCorrectionScoreET.text.toString().toDoubleOrNull()
            answer.admin_comment = binding.surveyCorrectionCommentET.text.toString().ifBlank { null }
            // The list is set back on the submission, so the edited or appended answer is part of
            // what updateSubmission sends.
            submission.answersList = answers
            // The activity closes only once the update succeeds.
            execute(module.updateSubmission(peer, submission, false)).then { finishActivity() }
        }
        return true
    }
}
