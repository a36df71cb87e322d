/*
 * Drives the exam's start page. It shows the start page description, or a question count when
 * there is none, plus the attached file. The start button reads "continue" or "start" depending on
 * the last unfinished submission that ExamViewModel reports. start() either reopens that
 * submission, or creates a new one and waits for its stored copy to stop pending before opening
 * the answer screen. lastSubmission and startingId are the state shared by the observer, the click
 * handler and the creation coroutine.
 */
package im.actor.core.modules.exam.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Submission
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.core.modules.exam.view.viewmodel.ExamViewModel
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.visible
import java.util.Date
import kotlinx.coroutines.launch

/**
 * The exam's start page: starts a submission, or continues the one in progress.
 */
class HomeFragment : EntityFragment<ExamModule, ExamHomeFragmentBinding>(ActorSDKMessenger.messenger().examModule, false) {

    /**
     * Latest unfinished submission from the live query; while it is null, a tap creates a new
     * submission.
     */
    private var lastSubmission: SubmissionModel? = null
    /**
     * Random id of the submission being created, or 0 when none is in flight. It blocks repeat
     * taps and lets the observer open the answer screen only once.
     */
    private var startingId = 0L

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guests never see the start button, so they cannot start a submission.
        binding.examStartBT.visibility = if (groupVM.isGuest.get()) View.GONE else View.VISIBLE
        ViewModelProvider(this)[ExamViewModel::class.java].getLastNotFinishedSubmissionLive(peer).observe(viewLifecycleOwner) {
            lastSubmission = it
            binding.examStartBT.setText(if (it != null) R.string.survey_continue else R.string.start)
        }
        binding.examStartBT.setOnClickListener { start() }
        binding.examResultsBT.visible()
        binding.examResultsBT.setOnClickListener { startActivity(ExamIntents.openSubmissions(requireActivity(), true)) }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds whenever the group's ext changes, so schema edits show while the page is open.
        // With no start page and 5 questions, the description becomes the exam_question_count text
        // with 5.
        bind(groupVM.ext) { _, _ ->
            val schema = module.getSchema(peer)
            binding.examStartDescTV.text = schema.start_page?.desc
                ?: getString(R.string.exam_question_count, LayoutUtil.formatNumber(schema.questions.size))
            binding.examStartFV.setDocument(peer, schema.start_page?.f_id, false)
        }
    }

    private fun start() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        // An unfinished submission takes priority, so no second submission is created while one is
        // in progress.
        lastSubmission?.let {
            startActivity(ExamIntents.openAnswer(requireActivity(), it.randomId))
            return
        }
        // A creation is already in flight for an earlier tap.
        if (startingId != 0L) return
        val rid = RandomUtils.nextRid()
        startingId = rid
        viewLifecycleOwner.lifecycleScope.launch {
            if (module.getQuestions(peer).isEmpty()) {
                // Reset before returning so that a later tap can try again.
                startingId = 0L
                toast(R.string.exam_empty_question)
                return@launch
            }
            if (!module.canStartNewSubmission(peer)) {
                startingId = 0L
                toast(R.string.exam_start_error)
                return@launch
            }
            // The new submission takes the current time as its start and is keyed by rid, which
            // the observer below watches.
            module.addSubmission(peer, Submission(0, Date().time), rid)
            // The answers are sent as changes of the submission's message, once the server has it.
            ViewModelProvider(this@HomeFragment)[ExamViewModel::class.java].getSubmissionLive(peer, rid).observe(viewLifecycleOwner) {
                // Waits until the stored submission exists and is no longer pending. Clearing
                // startingId on the first match makes later emissions fail the check, so the
                // answer screen opens once.
                if (it != null && !it.isPending && startingId == rid) {
                    startingId = 0L
                    startActivity(ExamIntents.openAnswer(requireActivity(), rid))
                }
            }
        }
    }
}
