/*
 * Shows one submission and lets an examiner grade it. load() reads the submission, the questions
 * and the admin flag, fills the header, and rebuilds the answer rows from scratch. It runs again
 * after every saved change and through the callback given to Formatter.userName. correct() sets
 * admin_score on a descriptive answer, and the menu marks the submission passed or failed. Both
 * save through updateSubmission with isFinish false and then reload. submissionId comes from the
 * activity's PARAM_1 extra and is shared by all of these.
 */
package im.actor.core.modules.exam.controller.settings

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Answer
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.core.modules.exam.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamSubmissionFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.Screen
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One submission (PARAM_1): its sender, time, status, result and answers. An examiner scores a
 * descriptive answer by tapping it, and marks the submission passed or failed.
 */
class SubmissionFragment : EntityFragment<ExamModule, ExamSubmissionFragmentBinding>(ActorSDKMessenger.messenger().examModule, true) {

    /**
     * Stays 0 when PARAM_1 is missing from the intent.
     */
    private var submissionId = 0L

    init {
        setTitle(R.string.exam_result)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamSubmissionFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        // Marked seen every time the view is created, before the content loads.
        module.seen(peer, submissionId)
        load()
    }

    private fun load(): Job = viewLifecycleOwner.lifecycleScope.launch {
        val submission = module.getSubmission(peer, submissionId)
        val isAdmin = groupVM.isCanEditAdmins.get()
        val questions = module.getQuestions(peer)
        // Formatter.userName receives a callback that reruns load, so the whole page can be
        // rebuilt when it is called.
        binding.examSubmissionSenderTV.text = Formatter.userName(submission.senderId) { load() }
        binding.examSubmissionStartTimeTV.text = ActorSDKMessenger.messenger().formatter.formatDateFull(submission.startTime)
        // A duration in brackets is added only when endTime is set. For example, a start of 1000
        // ms and an end of 61000 ms pass 60000 ms to formatDuration.
        binding.examSubmissionStatusTV.text = Formatter.formatStatus(requireContext(), submission.status, submission.passed, isAdmin) +
            (submission.endTime?.let { " (" + Formatter.formatDuration(requireContext(), it - submission.startTime) + ")" } ?: "")
        // Admins always see the result; others see it unless deny_submission_result is true, and a
        // null flag counts as allowed.
        val showResult = isAdmin || module.getSchema(peer).deny_submission_result != true
        binding.examSubmissionResultTV.text = if (showResult) Formatter.formatTestResults(requireContext(), submission, questions, true) else ""
        // Rows are cleared first so that each reload does not append a second copy.
        binding.examSubmissionAnswersLL.removeAllViews()
        for (q in questions) {
            val answer = submission.answersList.find { it.q_id == q.id }
            val row = AppCompatTextView(requireContext())
            row.setPadding(Screen.dp(16f), Screen.dp(8f), Screen.dp(16f), Screen.dp(8f))
            // Joins only the non-null lines: title, chosen choice title or answer text, score
            // line, and comment. An unanswered question therefore shows just its title.
            row.text = listOfNotNull(q.title,
                if (q.q_type == 1) q.choices?.find { it.id == answer?.c_id }?.title else answer?.text,
                answer?.admin_score?.let { getString(R.string.exam_question_score_from_hint, q.score.toString()) + ": " + it },
                answer?.admin_comment).joinToString("\n")
            // Only admins can tap a row, and only for an answered question that is not multiple
            // choice.
            if (isAdmin && q.q_type != 1 && answer != null) {
                row.setOnClickListener { correct(submission, q, answer) }
            }
            binding.examSubmissionAnswersLL.addView(row)
        }
    }

    /**
     * The examiner's score (up to the question's) and comment for a descriptive answer.
     */
    private fun correct(submission: SubmissionModel, question: Question, answer: Answer) {
        val score = EditText(requireContext())
        score.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        score.hint = getString(R.string.exam_question_score_from_hint, question.score.toString())
        // An existing score is prefilled; a null score leaves the field empty.
        score.setText(answer.admin_score?.toString())
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(question.title)
            .setView(score)
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                val value = score.text.toString().toDoubleOrNull()
                // Accepts values from 0 up to the question's score inclusive; with a score of 2.0,
                // 2 is accepted and 2.5 is rejected.
                if (value == null || value < 0 || value > question.score) {
                    toast(R.string.exam_score_error)
                    return@setPositiveButton
                }
                val answers = submission.answersList
                // The answer is looked up again by question id in the submission's list, and its
                // score is set there before the list is assigned back.
                answers.find { it.q_id == question.id }?.admin_score = value
                submission.answersList = answers
                execute(module.updateSubmission(peer, submission, false)).then { load() }
            }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.exam_info, menu)
        val isAdmin = groupVM.isCanEditAdmins.get()
        // Info is offered only when the info page schema has entries.
        menu.findItem(R.id.info).isVisible = module.getInfoPageSchema(peer).isNotEmpty()
        menu.findItem(R.id.passed).isVisible = isAdmin
        menu.findItem(R.id.failed).isVisible = isAdmin
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Yields the passed flag for the two status items; info and any other item return before
        // the save.
        val passed = when (item.itemId) {
            R.id.info -> {
                startActivity(ExamIntents.openInfoPage(requireActivity(), submissionId))
                return true
            }
            R.id.passed -> true
            R.id.failed -> false
            else -> return super.onOptionsItemSelected(item)
        }
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return true
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val submission = module.getSubmission(peer, submissionId)
            submission.passed = passed
            // Status and passed are set on a fresh read of the submission rather than on the copy
            // shown on screen.
            submission.status = 2
            execute(module.updateSubmission(peer, submission, false)).then { load() }
        }
        return true
    }
}
