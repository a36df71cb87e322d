/*
 * Shows a survey's start screen: either the schema's start page (description plus an optional
 * document) or a summary of question counts, with one start/continue button underneath. onResume
 * binds the disabled state from group extensions and admin rights, then observes the last
 * unfinished submission through SurveyViewModel, and that observer drives bindStartBtn, which sets
 * the button label and its click action. onPause detaches the observer and cancels any running
 * countdown; onResume attaches them again. Starting a new submission adds it to the module, shows
 * a blocking progress dialog and waits until the submission is no longer pending before opening
 * the answer screen.
 */
package im.actor.core.modules.survey.controller

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Submission
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.core.modules.survey.view.viewmodel.SurveyViewModel
import im.actor.core.util.RandomUtils
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.databinding.DialogProgressIndeterminateBinding
import im.actor.sdk.databinding.SurveyHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.tour.Tour
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment :
    EntityFragment<SurveyModule, SurveyHomeFragmentBinding>(ActorSDKMessenger.messenger().surveyModule, false) {
    /**
     * Set true in onPause and false in onResume; the timer's onFinish reads it to skip rebinding
     * while the fragment is paused.
     */
    internal var isPaused = false
    /**
     * Null until the first bind, so the first computed value always differs and updates the
     * button; bindStartBtn compares with true, so null counts as enabled.
     */
    private var isDisabled: Boolean? = null
    /**
     * Kept across resumes so that onPause removes the same LiveData and observer pair that
     * onResume attached.
     */
    private var lastSubmissionLive: LiveData<SubmissionModel?>? = null
    private var lastSubmissionObserver: Observer<SubmissionModel?>? = null

    /**
     * Non-null only while a countdown for a timed submission is pending; at most one exists, and
     * onPause cancels and clears it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Label used whenever the survey is not disabled; bindStartBtn switches it between start and
     * continue, so re-enabling in onResume restores the right text.
     */
    private var startButtonText = ""

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveyHomeFragmentBinding {
        return SurveyHomeFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startButtonText = getString(im.actor.sdk.R.string.start)

        // The !! calls assume these group fields are already set when the view is created.
        if (groupVM.isCanEditAdmins.get()!!) {
            Tour.show(requireActivity(), "tour.survey.settings", null)
        }
        // Guests never see the button; the click handler also rejects guests.
        binding.surveyStartBT.visibility = if (groupVM.isGuest.get()!!) View.GONE else View.VISIBLE
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(im.actor.sdk.R.id.survey_help)
        item?.isVisible = Brand.hasHelp()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == im.actor.sdk.R.id.survey_help) {
            AnalyticsEvents.Help.subsystemOpenHelp("SURVEY")
            HelpIntents.openSubSystemHelp(activity, GroupType.SURVEY)
        }
        // Returns true for every item, including ones not handled here.
        return true
    }

    override fun onResume() {
        super.onResume()


        // Only non-admins are blocked by a disabled schema, so admins can still start; the button
        // is touched only when the computed value changes.
        bind(groupVM.ext, groupVM.isCanEditAdmins) { _, isAdmin ->
            val isDisableValue = !isAdmin && module.getSchema(peer).disabled
            if (isDisabled != isDisableValue) {
                isDisabled = isDisableValue

                with(binding.surveyStartBT) {
                    text = if (isDisableValue) getString(im.actor.sdk.R.string.survey_is_disabled) else startButtonText
                    isEnabled = !isDisableValue
                }
            }
        }


        isPaused = false
        if (lastSubmissionObserver == null) {
            // Created once so that removeObserver in onPause matches the instance passed to
            // observe.
            lastSubmissionObserver = Observer { bindStartBtn(it) }
        }
        if (lastSubmissionLive == null) {
            lastSubmissionLive =
                ViewModelProvider(this).get(SurveyViewModel::class.java)
                    .getLastNotFinishedSubmissionLive(peer)
        }

        // Each emission, including the current value on attach, reruns bindStartBtn.
        lastSubmissionLive!!.observe(viewLifecycleOwner, lastSubmissionObserver!!)


        // A start page in the schema gets the custom view; without one, showDefaultView lists
        // question counts.
        module.getSchema(peer).start_page?.let { startPage ->

            binding.surveyStartRootSV.visibility = View.VISIBLE
            binding.surveyStartEmptyRootCV.visibility = View.GONE

            binding.surveyStartDescTV.text = startPage.desc

            startPage.f_id?.let { file_id ->
                binding.surveyStartPV.visibility = View.VISIBLE
                binding.surveyStartPV.setDocument(peer, file_id, false)
            } ?: binding.surveyStartPV.setVisibility(View.GONE)

        } ?: showDefaultView()

        // Makes the system call onPrepareOptionsMenu again, which re-checks whether the help item
        // is shown.
        getActivity()?.invalidateOptionsMenu()

    }

    private fun showDefaultView() {
        binding.surveyStartRootSV.visibility = View.GONE
        binding.surveyStartEmptyRootCV.visibility = View.VISIBLE

        // Five count lines joined by newlines, with no newline after the last one.
        val sb = StringBuilder()
        sb.append(
            getString(
                im.actor.sdk.R.string.survey_report_total_question,
                LayoutUtil.formatNumber(module.getTotalQuestionsSize(peer))
            )
        ).append("\n")
        sb.append(
            getString(
                im.actor.sdk.R.string.survey_report_total_question_rate,
                LayoutUtil.formatNumber(module.getTotalRateQuestionsSize(peer))
            )
        ).append("\n")
        sb.append(
            getString(
                im.actor.sdk.R.string.survey_report_total_question_multiple,
                LayoutUtil.formatNumber(module.getTotalMultipleQuestionsSize(peer))
            )
        ).append("\n")
        sb.append(
            getString(
                im.actor.sdk.R.string.survey_report_total_question_yes_no,
                LayoutUtil.formatNumber(module.getTotalYesNoQuestionsSize(peer))
            )
        ).append("\n")
        sb.append(
            getString(
                im.actor.sdk.R.string.survey_report_total_question_descriptive,
                LayoutUtil.formatNumber(module.getTotalDescriptiveQuestionsSize(peer))
            )
        )

        binding.surveyStartEmptyDescTV.text = sb
    }

    override fun onPause() {
        super.onPause()
        isPaused = true

        if (lastSubmissionObserver != null && lastSubmissionLive != null) {
            lastSubmissionLive?.removeObserver(lastSubmissionObserver!!)
        }

        countDownTimer?.cancel()
        countDownTimer = null

    }

    internal fun bindStartBtn(lastSubmission: SubmissionModel?) {
        // Module duration in minutes turned into milliseconds, e.g. 30 becomes 1,800,000; 0 means
        // no time limit.
        val duration = module.getDuration(peer) * 60 * 1000

        // With a start at 10:00 and a 30-minute limit, a check at 10:20 gives continue and one at
        // 10:31 gives start; with no limit any unfinished submission continues.
        val isContinue = lastSubmission != null && (duration == 0 || Date().time < (lastSubmission.startTime + duration))

        //Start Timer
        if (duration != 0 && isContinue && countDownTimer == null) {
            // Milliseconds left in the window; in the example above, 10 minutes or 600,000.
            val waitTime = lastSubmission!!.startTime + duration - Date().time
            lifecycleScope.launch(Dispatchers.Main) {
                // Checked again inside the coroutine because two queued launches could both have
                // seen a null timer.
                if (countDownTimer != null) return@launch
                countDownTimer = object : CountDownTimer(waitTime, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        //Until Finish
                    }

                    override fun onFinish() {
                        // When the window ends, rebinding with the current value makes isContinue
                        // false so the button reads start; while hidden or paused this is skipped,
                        // and the observer rebinds on resume.
                        if (!isVisible || isPaused) return
                        lifecycleScope.launch(Dispatchers.Main) {
                            bindStartBtn(lastSubmissionLive?.value)
                        }
                    }

                }.start()
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            with(binding.surveyStartBT) {

                startButtonText =
                    if (isContinue) context.getString(im.actor.sdk.R.string.survey_continue)
                    else context.getString(im.actor.sdk.R.string.start)

                // The disabled label takes priority over start or continue.
                text = if (isDisabled == true) context.getString(im.actor.sdk.R.string.survey_is_disabled) else startButtonText

                // The listener is replaced on every bind and captures this call's lastSubmission
                // and isContinue.
                setOnClickListener {

                    if (GlobalUtils.isConnecting()) {
                        toast(im.actor.sdk.R.string.error_connection)
                        return@setOnClickListener
                    }

                    if (groupVM.isGuest.get()!!) {
                        toast(im.actor.sdk.R.string.not_access)
                        return@setOnClickListener
                    }

                    if (isContinue) {
                        // Continuing reopens the existing unfinished submission by its random id.
                        startActivity(
                            SurveyIntents.openAnswer(
                                requireActivity(),
                                lastSubmission!!.randomId
                            )
                        )
                        return@setOnClickListener
                    } else {
                        lifecycleScope.launch(Dispatchers.Main) {
                            // The module decides whether another submission is allowed; if not,
                            // only a toast is shown.
                            if (!module.canStartNewSubmission(peer)) {
                                toast(im.actor.sdk.R.string.survey_answer_error)
                                return@launch
                            }

                            val randomId = RandomUtils.nextRid()
                            // When the info page comes first and the schema has info entries, the
                            // new random id goes to the info page and no submission is added here.
                            if (module.getIsInfoPageFirst(peer) && module.getSchema(peer).info_schema != null && module.getSchema(peer).info_schema!!.size() > 0) {
                                startActivity(
                                    SurveyIntents.openInfoPage(
                                        requireActivity(),
                                        randomId
                                    )
                                )
                                return@launch
                            }
                            // The submission is stored under the new random id, and the code below
                            // waits for it before opening answers.
                            module.addSubmission(peer, Submission(0, Date().time), randomId)


                            // This local binding shadows the fragment's view binding inside this
                            // block.
                            val binding = DialogProgressIndeterminateBinding.inflate(layoutInflater)
                            binding.title.setText(getString(im.actor.sdk.R.string.progress_common))

                            // Not cancelable, so the user cannot leave it while the submission is
                            // still pending.
                            val dialog = MaterialAlertDialogBuilder(requireContext())
                                .setCancelable(false)
                                .setView(binding.root)
                                .show()

                            val submissionLive =
                                ViewModelProvider(this@HomeFragment)
                                    .get(SurveyViewModel::class.java)
                                    .getSubmissionLive(this@HomeFragment.peer, randomId)

                            submissionLive
                                .observe(viewLifecycleOwner, object : Observer<SubmissionModel> {
                                    override fun onChanged(model: SubmissionModel) {
                                        // Once the submission is no longer pending, the dialog
                                        // closes, the observer removes itself so this runs only
                                        // once, and the answer screen opens.
                                        if (!model.isPending) {
                                            dialog.dismiss()
                                            submissionLive.removeObserver(this)
                                            startActivity(
                                                SurveyIntents.openAnswer(
                                                    requireActivity(),
                                                    randomId
                                                )
                                            )
                                        }
                                    }
                                })
                        }
                    }
                }

            }
        }
    }

}
