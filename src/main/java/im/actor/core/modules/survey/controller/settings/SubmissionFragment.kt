/*
 * Shows one survey submission as a list: a header that sums up the sender, start time, status,
 * answering time and results, then one row per answer. The submission id comes from the hosting
 * activity's intent. The submission is loaded from the survey module, and tapping an answer row
 * opens its correction screen. Users who can edit admins also get menu items that mark the
 * submission passed or failed, send the update and close the activity. Because load runs from both
 * onViewCreated and onResume, the list is rebuilt with fresh adapters whenever the fragment comes
 * back to the foreground.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.core.modules.survey.util.Formatter
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.core.modules.survey.view.adapter.SubmissionAnswersAdapter
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveySettingSubmissionFragmentBinding
import im.actor.sdk.databinding.SurveySettingSubmissionFragmentHeaderBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.view.adapters.HeaderViewRecyclerAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubmissionFragment : EntityFragment<SurveyModule, SurveySettingSubmissionFragmentBinding>(
        ActorSDKMessenger.messenger().surveyModule, true) {

    /**
     * Zero means no submission; it is set once in onViewCreated and then read by load, the menu
     * actions and the answer-row taps.
     */
    private var submissionId: Long = 0L

    init {
        setTitle(R.string.survey_result)
    }

    override fun onCreateViewBinding(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): SurveySettingSubmissionFragmentBinding =
            SurveySettingSubmissionFragmentBinding.inflate(layoutInflater, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.exam_info, menu)
        // The passed and failed items are shown only to users who can edit admins; everyone else
        // keeps the visibility the menu resource gives them.
        if (groupVM.isCanEditAdmins.get()) {
            menu.findItem(R.id.passed).isVisible = true
            menu.findItem(R.id.failed).isVisible = true
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.info -> {
                startActivity(SurveyIntents.openEntryInfoPage(requireActivity(), submissionId))
                return true
            }
            // Fetches the current submission, marks it passed with status 2, sends the update and
            // closes the activity once the command completes; createHeaderView treats any status
            // other than 0 or 1 as corrected.
            R.id.passed -> {
                // No update is sent while the connection is being set up; the user gets a toast
                // and the tap is consumed.
                if (GlobalUtils.isConnecting()) {
                    toast(R.string.error_connection)
                    return true
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    val submission = module.getSubmission(peer, submissionId).apply {
                        passed = true
                        status = 2
                    }
                    val command = module.updateSubmission(peer, submission, false)
                    execute(command).then {
                        finishActivity()
                    }
                }
            }
            R.id.failed -> {
                if (GlobalUtils.isConnecting()) {
                    toast(R.string.error_connection)
                    return true
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    // Same flow as the passed branch, except passed is false, so a reopened header
                    // would show the failure status.
                    val submission = module.getSubmission(peer, submissionId).apply {
                        passed = false
                        status = 2
                    }
                    val command = module.updateSubmission(peer, submission, false)
                    execute(command).then {
                        finishActivity()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing intent and a missing "PARAM_1" extra both give 0.
        submissionId = requireActivity().intent?.getLongExtra("PARAM_1", 0L) ?: 0L

        // An id of 0 means there is nothing to show, so the hosting activity is closed.
        if (submissionId == 0L) {
            finishActivity()
        }
        binding.surveySubmissionAnswersRV.layoutManager = LinearLayoutManager(requireContext())
        changeElevationDuringScroll(binding.surveySubmissionAnswersRV)
        load()
    }

    private fun load() {
        // Runs in lifecycleScope, so the load is tied to the fragment's lifecycle. Every call
        // builds new adapters and replaces the list's adapter, which picks up corrections made on
        // other screens when the fragment resumes.
        lifecycleScope.launch {
            val submission = module.getSubmission(peer, submissionId)
            val submissionAnswers = submission.answersList

            val submissionAnswersAdapter = SubmissionAnswersAdapter(peer, submissionAnswers) { question ->
                startActivity(SurveyIntents.openAnswerCorrection(
                        requireActivity(),
                        submissionId, question.id))
            }
            // Wrapping the answers adapter lets the summary header sit above the answer rows in
            // the same list.
            val headerAndFooterAdapter = HeaderViewRecyclerAdapter(submissionAnswersAdapter)
            // Inflated against the root only for its layout params and not attached; addHeaderView
            // places it in the list.
            val headerBinding = SurveySettingSubmissionFragmentHeaderBinding.inflate(
                    LayoutInflater.from(context), binding.root, false)
            headerAndFooterAdapter.addHeaderView(createHeaderView(headerBinding, submission))

            binding.surveySubmissionAnswersRV.adapter = headerAndFooterAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun createHeaderView(
            headerBinding: SurveySettingSubmissionFragmentHeaderBinding,
            submission: SubmissionModel
    ): View {
        // The avatar is drawn at 40dp from the sender's user view model, and tapping it opens the
        // sender's profile.
        val senderVM = ActorSDKMessenger.users().get(submission.senderId)
        headerBinding.surveySubmissionSenderAV.init(Screen.dp(40f), 18f).bind(senderVM)
        headerBinding.surveySubmissionSenderAV.setOnClickListener {
            ActorSDKLauncher.startProfileActivity(context, submission.senderId)
        }
        headerBinding.surveySubmissionSenderTV.text = senderVM.completeName.get()
        headerBinding.surveySubmissionStartTimeTV.text =
                ActorSDKMessenger.messenger().formatter.formatDateFull(submission.startTime)


        // Only status 1 uses this flag: admins see it as finished, others as waiting for
        // correction.
        val canEditAdmin = groupVM.isCanEditAdmins.get()
        val status: String
        val icon: Int
        //render status
        when (submission.status) {
            0 -> {
                status = getString(R.string.survey_status_doing)
                icon = R.drawable.ic_status_doing
            }
            1 -> {
                status = if (canEditAdmin) {
                    getString(R.string.survey_status_finish)
                } else {
                    getString(R.string.survey_status_waiting_correction)
                }
                icon = R.drawable.ic_status_stop
            }
            //any other status means the submission has been corrected
            else -> {
                // Only an explicit true counts as a pass, so a null passed value renders as
                // failure.
                if (submission.passed == true) {
                    status = getString(R.string.survey_status_success)
                    icon = R.drawable.ic_status_done
                } else {
                    status = getString(R.string.survey_status_failure)
                    icon = R.drawable.ic_status_canceled
                }
            }
        }
        headerBinding.surveySubmissionStatusTV.text = status
        headerBinding.surveySubmissionStatusTV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, AppCompatResources.getDrawable(requireContext(), icon), null)

        // The duration is endTime minus startTime, for example 61000 minus 1000 gives 60000 for
        // formatDuration; without an end time the whole answering-time row is hidden.
        if (submission.endTime != null) {
            headerBinding.surveySubmissionAnsweringTimeTV.text =
                    Formatter.formatDuration(requireContext(), submission.endTime!! - submission.startTime)
        } else {
            headerBinding.surveySubmissionAnsweringTimeLL.visibility = View.GONE
        }


        val denyResult = module.getDenySubmissionResult(peer)
        //hide results when they are denied and the user can't edit admins
        if (denyResult && !ActorSDKMessenger.groups().get(peer.peerId).isCanEditAdmins.get()) {
            headerBinding.surveySubmissionDescriptiveResultTV.visibility = View.GONE
            headerBinding.surveySubmissionTestResultTV.visibility = View.GONE
        } else {
            //render answerRate
            val count = submission.answersList.filter { !it.text.isNullOrBlank() }.size
            headerBinding.surveySubmissionDescriptiveResultTV.text =
                    LayoutUtil.formatNumber(getString(R.string.survey_report_answered_question_rate, count))
            //render results
            headerBinding.surveySubmissionTestResultTV.text =
                    Formatter.formatSurveyResults(
                            requireContext(),
                            submission,
                            module.getQuestions(peer))
        }

        return headerBinding.root
    }

}
