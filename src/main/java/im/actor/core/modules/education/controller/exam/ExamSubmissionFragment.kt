/*
 * Rebuilds the view of one submission every time the fragment resumes, so corrections made in the
 * correction screen show on return. load marks the submission seen, then loads the submission, its
 * exam and the exam's questions. It fills in the sender, start time, status and result, then adds
 * one text row per question. Admin rights decide whether the result shows despite
 * deny_submission_result and whether descriptive answers open the correction screen.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.util.Formatter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamSubmissionFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import kotlinx.coroutines.launch

/**
 * One submission to a course's exam (PARAM_1): its sender, time, status, result and answers; a
 * teacher opens a descriptive answer to correct it.
 */
class ExamSubmissionFragment : EntityFragment<EducationModule, ExamSubmissionFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    init {
        setTitle(R.string.exam_result)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamSubmissionFragmentBinding.inflate(inflater, container, false)

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        val submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        // Called on every load, including the reloads triggered by the user name callback.
        module.seen(peer, submissionId)
        val viewModel = ViewModelProvider(this)[EducationViewModel::class.java]
        viewLifecycleOwner.lifecycleScope.launch {
            val submission = viewModel.getExamSubmission(peer, submissionId) ?: return@launch
            // Nothing is drawn if the submission or its exam cannot be found.
            val exam = viewModel.getItem(peer, submission.examId) ?: return@launch
            val questions = viewModel.getExamQuestions(peer, submission.examId)
            val isAdmin = groupVM.isCanEditAdmins.get()
            // Passes load as a callback, so the formatter can have the whole screen rebuilt by
            // invoking it.
            binding.examSubmissionSenderTV.text = im.actor.core.modules.exam.util.Formatter.userName(submission.senderId) { load() }
            binding.examSubmissionStartTimeTV.text = ActorSDKMessenger.messenger().formatter.formatDateFull(submission.startTime)
            binding.examSubmissionStatusTV.text = im.actor.core.modules.exam.util.Formatter.formatStatus(requireContext(), submission.status, submission.passed, isAdmin)
            val denied = Gson().fromJson(exam.ext, Exam.Ext::class.java).deny_submission_result == true
            // Non-admins see an empty result when the exam denies submission results.
            binding.examSubmissionResultTV.text = if (isAdmin || !denied) Formatter.formatTestResults(requireContext(), submission, questions, true) else ""
            // Cleared first so that repeated loads do not stack rows.
            binding.examSubmissionAnswersLL.removeAllViews()
            for (q in questions) {
                val answer = submission.answers.find { it.q_id == q.randomId }
                val row = AppCompatTextView(requireContext())
                row.setPadding(Screen.dp(16f), Screen.dp(8f), Screen.dp(16f), Screen.dp(8f))
                // Null lines are skipped; for a question worth 5 that was scored 4, the score line
                // reads the hint text for 5 followed by ": 4.0".
                row.text = listOfNotNull(q.title, if (q.q_type == 1) q.choices?.find { it.id == answer?.c_id }?.title else answer?.text,
                    answer?.admin_score?.let { getString(R.string.exam_question_score_from_hint, q.score.toString()) + ": " + it },
                    answer?.admin_comment).joinToString("\n")
                // Only admins can open an answer, and only an answered question that is not type
                // 1.
                if (isAdmin && q.q_type != 1 && answer != null) row.setOnClickListener {
                    startActivity(EducationIntents.openAnswerCorrection(requireActivity(), submissionId, q.randomId))
                }
                binding.examSubmissionAnswersLL.addView(row)
            }
        }
    }
}
