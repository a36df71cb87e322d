/*
 * Runs the answering screen of a survey. The peer's questions are paged one at a time in a
 * ViewPager2 with swiping turned off, so the page only moves through the adapter's submit callback
 * after Next, Previous or Finish. A countdown, built from the survey duration and the submission's
 * start time, drives a timer label; when it runs out, it forces a final submit with timeIsOver
 * set. Every button and the Finish menu item first check isDisabled. The finish branch of
 * submitCallback shows a toast and hands over to openNext, which picks an info page, a finish page
 * or neither before closing the activity.
 */
package im.actor.core.modules.survey.controller

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.core.modules.survey.view.adapter.AnswersPagerAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyAnswerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.showSafe

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnswerFragment : EntityFragment<SurveyModule, SurveyAnswerFragmentBinding>(ActorSDKMessenger.messenger().surveyModule, true) {
    init {
        setTitle(R.string.survey_answer_page)
        needMediaHeader = true
    }

    /**
     * Kept so that a later call to startCountDownTimer and onDestroy can cancel the timer that is
     * running.
     */
    private var countDownTimer: CountDownTimer? = null

    private var questions: ArrayList<Question> = arrayListOf()
    private var submissionId: Long? = null

    private lateinit var pagerAdapter: AnswersPagerAdapter
    /**
     * Set in the timer's onFinish before the forced submit, so the finish branch of submitCallback
     * knows to show the time-limit dialog first.
     */
    private var timeIsOver = false

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.exam_answer, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.finish) {
            // On a disabled survey the tap is consumed after isDisabled shows its toast, and no
            // dialog opens.
            if (isDisabled()) return true
            finishSurveyDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks for confirmation. Only Yes submits, and it passes isFinish so the callback takes its
     * finish branch.
     */
    private fun finishSurveyDialog() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(R.string.survey_alert_finish_survey)
            .setNegativeButton(R.string.dialog_no) { _, _ -> }
            .setPositiveButton(R.string.dialog_yes) { _, _ ->
                pagerAdapter.submitAnswer(goNext = true, isFinish = true)
            }.showSafe()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveyAnswerFragmentBinding {
        return SurveyAnswerFragmentBinding.inflate(inflater, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        questions = ActorSDKMessenger.messenger().surveyModule.getQuestions(peer)

        // The submission id is read from the launching intent's extra and is 0 when the extra is
        // absent.
        submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        val submissionId = this.submissionId

        if (submissionId == null) {
            finishActivity()
            return
        }

        val b = binding
        b.run {

            // Remaining time is the duration in minutes turned into ms, minus the time already
            // spent since the submission started. For a 30-minute survey started 5 minutes ago:
            // 1,800,000 − 300,000 = 1,500,000 ms.
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                val submissionModel = module.getSubmission(peer, submissionId)
                startCountDownTimer(ActorSDKMessenger.messenger().surveyModule.getDuration(peer) * 60000 - (Date().time - submissionModel.startTime))
            }

            // Swiping is off, so the page changes only through submitCallback after the adapter
            // has handled the answer.
            surveyAnswerVP.setUserInputEnabled(false)
            //
            //Set Adapter
            //
            pagerAdapter = AnswersPagerAdapter(this@AnswerFragment, questions, submissionId)
            surveyAnswerVP.adapter = pagerAdapter

            //
            // Adapter Callback
            //
            pagerAdapter.submitCallback = { currentItem, isOpenNextQuestion, isFinish ->
                if (isFinish) {
                    if(timeIsOver) {
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.survey_alert_time_limit_reached))
                            .setPositiveButton(R.string.ok) { _, _ ->
                                showResultIfNeeded()
                            }
                            .setCancelable(false)
                            .showSafe()
                    }else{
                        showResultIfNeeded()
                    }
                } else {
                    if (isOpenNextQuestion)
                        surveyAnswerVP.currentItem = currentItem + 1
                    else
                        surveyAnswerVP.currentItem = currentItem - 1
                }
            }

            surveyAnswerNextQuestionBT.setOnClickListener {
                if (isDisabled()) return@setOnClickListener
                pagerAdapter.submitAnswer(goNext = true)
            }

            surveyAnswerPreviousQuestionBT.setOnClickListener {
                if (isDisabled()) return@setOnClickListener
                pagerAdapter.submitAnswer(goNext = false)
            }

            surveyAnswerFinishBT.setOnClickListener {
                if (isDisabled()) return@setOnClickListener
                finishSurveyDialog()
            }

        }

        // This wiring waits until the view lifecycle is at least CREATED. Page changes and
        // question changes reported by the adapter both redraw the counter and the buttons.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {

            pagerAdapter.questionsChangedByAnswer = { notifyQuestionsChanged(it) }

            b.run {
                surveyAnswerVP.registerOnPageChangeCallback(object :
                    ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        notifyQuestionsChanged(position)
                    }
                })
            }
        }
    }

    /**
     * Users for whom isCanEditAdmins is true are never blocked. For other users the schema's
     * disabled flag decides, and a toast is shown unless showToast is false.
     */
    private fun isDisabled(showToast: Boolean = true): Boolean {
        val isDisabled =
            if (!groupVM.isCanEditAdmins.get()) {
                module.getSchema(peer).disabled
            } else false
        if (isDisabled && showToast) {
            toast(R.string.survey_is_disabled)
        }
        return isDisabled
    }

    /**
     * Shows a one-based counter; for example, position 2 of 10 gives "3/10". It then picks the
     * buttons: a single question shows only Finish, the first page shows Next, the last page shows
     * Previous and Finish, and middle pages show Previous and Next.
     */
    private fun notifyQuestionsChanged(position: Int) {
        val b = binding
        val itemCount = pagerAdapter.itemCount

        b.run {
            surveyAnswerQuestionNumberTV.text = LayoutUtil.formatNumber(position + 1) +
                    "/" + LayoutUtil.formatNumber(itemCount)

            // All three buttons are re-enabled on every page change before their visibility is
            // decided.
            surveyAnswerNextQuestionBT.isEnabled = true
            surveyAnswerPreviousQuestionBT.isEnabled = true
            surveyAnswerFinishBT.isEnabled = true


            lifecycleScope.launch(Dispatchers.Main) {
                if (itemCount == 1) {
                    surveyAnswerFinishBT.isVisible = true
                    surveyAnswerNextQuestionBT.isVisible = false
                    // isInvisible keeps Previous's space in the layout, while isVisible = false
                    // removes Next or Finish from the layout entirely.
                    surveyAnswerPreviousQuestionBT.isInvisible = true
                } else if (position == 0) {
                    surveyAnswerNextQuestionBT.isVisible = true
                    surveyAnswerFinishBT.isVisible = false
                    surveyAnswerPreviousQuestionBT.isInvisible = true
                } else if (position == itemCount - 1) {
                    surveyAnswerNextQuestionBT.isVisible = false
                    surveyAnswerFinishBT.isVisible = true
                    surveyAnswerPreviousQuestionBT.isVisible = true
                } else {
                    surveyAnswerNextQuestionBT.isVisible = true
                    surveyAnswerFinishBT.isVisible = false
                    surveyAnswerPreviousQuestionBT.isVisible = true
                }
            }
        }
    }

    private fun showResultIfNeeded() {
        toast(R.string.survey_toast_finish)
        openNext()
    }


    /**
     * Any earlier timer is cancelled first, so only one runs at a time. A limit of zero or less,
     * for example when the elapsed time already exceeds the duration, hides the timer card and
     * starts nothing.
     */
    private fun startCountDownTimer(limit: Long) {
        countDownTimer?.cancel()
        countDownTimer = null
        if (limit <= 0) {
            binding.surveyAnswerTimerRootCV.visibility = View.GONE
            return
        }

        binding.surveyAnswerTimerRootCV.visibility = View.VISIBLE

        binding.surveyAnswerTimerTV.setTypeface(Fonts.bold())

        val countDownInterval: Long = 1000

        val countDownTimer = object : CountDownTimer(limit, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Splits the remaining ms into hours, minutes and seconds. For 3,725,000 ms: 1 h,
                // 62 − 60 = 2 min and 3725 − 3600 − 120 = 5 s, shown as 01:02:05.
                val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hours);
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.HOURS.toSeconds(hours) -
                        TimeUnit.MINUTES.toSeconds(minutes)

                binding.surveyAnswerTimerTV.text = StringBuilder().run {
                    append(LayoutUtil.formatNumber(String.format("%02d", hours)))
                    append(":")
                    append(LayoutUtil.formatNumber(String.format("%02d", minutes)))
                    append(":")
                    append(LayoutUtil.formatNumber(String.format("%02d", seconds)))
                }
                // Below one minute the label turns red, and it is never set back.
                if (millisUntilFinished < 60 * 1000) {
                    binding.surveyAnswerTimerTV.setTextColor(Color.RED)
                }
            }

            override fun onFinish() {
                timeIsOver = true
                // Forces a final submit with isFinish, even if the user never pressed Finish.
                pagerAdapter.submitAnswer(
                    goNext = true,
                    isFinish = true,
                    timeIsOver = true
                )
            }
        }
        countDownTimer.start()
        this.countDownTimer = countDownTimer
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from writing to the binding once the fragment is
        // destroyed.
        countDownTimer?.run {
            cancel()
        }
        countDownTimer = null
    }

    private fun openNext() {
        // When the info page was not shown first and its schema has entries, it opens now with the
        // submission id, and the finish page is skipped.
        if (!module.getIsInfoPageFirst(peer)) {
            if (module.getSchema(peer).info_schema?.let { it.size() > 0 } == true) {
                startActivity(
                    SurveyIntents.openInfoPage(
                        requireActivity(),
                        submissionId!!
                    )
                )
                finishActivity()
                return
            }
        }
        // Otherwise the finish page opens only when the schema defines one, and the activity is
        // closed either way.
        if (module.getSchema(peer).finish_page != null)
            startActivity(
                SurveyIntents.openFinishPage(
                    requireActivity()
                )
            )

        finishActivity()
    }

}
