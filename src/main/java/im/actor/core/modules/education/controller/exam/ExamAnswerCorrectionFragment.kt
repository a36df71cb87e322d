/*
 * Loads a submission and one of its questions from the view model using intent extras, then shows
 * the question, the member's answer and any earlier score and comment. On the next action it
 * checks the entered score against the question's maximum and writes the score and comment into
 * the matching answer. It then sets the submission's status to 2 and sends the submission through
 * the module. The menu handler reads both fields that the loading coroutine fills, so it does
 * nothing until loading has set them.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.EducationExamAnswerCorrectionFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.launch

/**
 * A teacher's score (up to the question's) and comment for an answer (PARAM_2) of a submission
 * (PARAM_1); the submission counts as corrected then.
 */
class ExamAnswerCorrectionFragment : EntityFragment<EducationModule, EducationExamAnswerCorrectionFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    /**
     * Null until the coroutine in onViewCreated loads it; the menu handler returns early while it
     * is null.
     */
    private var submission: EduExamSubmissionModel? = null
    private var question: EduExamQuestionModel? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        EducationExamAnswerCorrectionFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this)[EducationViewModel::class.java]
        viewLifecycleOwner.lifecycleScope.launch {
            submission = viewModel.getExamSubmission(peer, requireActivity().intent.getLongExtra("PARAM_1", 0L))
            question = viewModel.getExamQuestion(peer, requireActivity().intent.getLongExtra("PARAM_2", 0L))
            // Returns without filling the form when the submission is missing or has no answer to
            // this question; the menu action still runs then, but finds no answer to change.
            val answer = submission?.answers?.find { it.q_id == question?.randomId } ?: return@launch
            binding.eduCorrectionQuestionTV.text = question!!.title
            binding.eduCorrectionAnswerTV.text = answer.text
            binding.eduCorrectionScoreET.hint = getString(R.string.exam_question_score_from_hint, question!!.score.toString())
            // admin_score is null for an answer not yet corrected, so the field is left empty
            // rather than showing a number.
            binding.eduCorrectionScoreET.setText(answer.admin_score?.toString())
            binding.eduCorrectionCommentET.setText(answer.admin_comment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        val model = submission ?: return true
        val q = question ?: return true
        // Anything that is not a number, including an empty field, becomes null and fails the
        // check below; for a question worth 5, the values 0 and 5 pass while 5.5 and -1 are
        // refused.
        val score = binding.eduCorrectionScoreET.text.toString().toDoubleOrNull()
        if (score == null || score < 0 || score > q.score) {
            toast(R.string.exam_score_error)
            return true
        }
        model.answers.find { it.q_id == q.randomId }?.let {
            it.admin_score = score
            // A blank comment is stored as null, which clears any earlier comment.
            it.admin_comment = binding.eduCorrectionCommentET.text.toString().ifBlank { null }
        }
        // The status is set on the same model object before the update, so the sent copy carries
        // both the new score and the status.
        model.status = 2
        // The activity closes only in the success callback of the update.
        execute(module.updateExamSubmission(peer, model, false)).then { finishActivity() }
        return true
    }
}
