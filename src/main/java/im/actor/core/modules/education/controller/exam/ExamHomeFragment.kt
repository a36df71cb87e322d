/*
 * Observes the exam item to show its start page, and observes the member's last unfinished
 * submission to decide what the start button does. Tapping start while a submission is in progress
 * reopens it. Otherwise the fragment checks that the exam has questions and that the submission
 * limit is not reached, then asks the module to add a submission under a fresh random id. The
 * answer screen opens once that submission is stored and no longer pending. startingId guards this
 * sequence against a second tap and ties the observer to the request that started it.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.entity.exam.EduExamSubmission
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.visible
import java.util.Date
import kotlinx.coroutines.launch

/**
 * The start page of a course's exam (PARAM_1): starts a submission, or continues the one in
 * progress; the member's own results are a tap away.
 */
class ExamHomeFragment : EntityFragment<EducationModule, ExamHomeFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    private var examId = 0L
    /**
     * Replaced by each item update; start reads submission_limit from it.
     */
    private var ext = Exam.Ext()
    private var lastSubmission: EduExamSubmissionModel? = null
    /**
     * The random id of a submission being created, or 0 when none is; a nonzero value makes
     * further taps do nothing.
     */
    private var startingId = 0L

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        examId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        val viewModel = ViewModelProvider(this)[EducationViewModel::class.java]
        viewModel.getItemLive(peer, examId).observe(viewLifecycleOwner) { item ->
            if (item == null) return@observe
            setTitle(item.title)
            ext = Gson().fromJson(item.ext, Exam.Ext::class.java)
            val page = ext.start_page?.let { Gson().fromJson(it, Exam.ExamPage::class.java) }
            // Falls back to the item's description when there is no start page or the page has no
            // text.
            binding.examStartDescTV.text = page?.desc ?: item.description
            binding.examStartFV.setDocument(peer, page?.f_id, false)
        }
        viewModel.getLastNotFinishedSubmissionLive(peer, examId).observe(viewLifecycleOwner) {
            lastSubmission = it
            // The button label follows whether a submission can be continued; start reads the same
            // field.
            binding.examStartBT.setText(if (it != null) R.string.survey_continue else R.string.start)
        }
        binding.examStartBT.setOnClickListener { start(viewModel) }
        binding.examResultsBT.visible()
        binding.examResultsBT.setOnClickListener {
            startActivity(EducationIntents.openExamSubmissions(requireActivity(), examId, ActorSDKMessenger.myUid()))
        }
    }

    private fun start(viewModel: EducationViewModel) {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        // An unfinished submission is always continued, before any limit check.
        lastSubmission?.let {
            startActivity(EducationIntents.openExamAnswer(requireActivity(), it.randomId, examId))
            return
        }
        if (startingId != 0L) return
        val rid = RandomUtils.nextRid()
        startingId = rid
        viewLifecycleOwner.lifecycleScope.launch {
            // A missing limit counts as 0, which skips the count check below; with a limit of 3
            // and 3 earlier submissions, starting is refused.
            val limit = ext.submission_limit ?: 0
            if (viewModel.getExamQuestions(peer, examId).isEmpty()) {
                // Each early return clears startingId so that the next tap can try again.
                startingId = 0L
                toast(R.string.exam_empty_question)
                return@launch
            }
            if (limit > 0 && viewModel.getUserSubmissionCount(peer, examId) >= limit) {
                startingId = 0L
                toast(R.string.exam_start_error)
                return@launch
            }
            // rid is passed along so that the observer below can find the new submission by that
            // id.
            module.addExamSubmission(peer, EduExamSubmission(examId, 0, Date().time), rid)
            viewModel.getExamSubmissionLive(peer, rid).observe(viewLifecycleOwner) {
                // Because startingId is cleared before opening, the answer screen opens only once,
                // even if the live data emits again.
                if (it != null && !it.isPending && startingId == rid) {
                    startingId = 0L
                    startActivity(EducationIntents.openExamAnswer(requireActivity(), rid, examId))
                }
            }
        }
    }
}
