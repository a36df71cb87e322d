/*
 * Runs a timed exam screen: questions load from the exam module, are shuffled when the exam asks
 * for it, and are shown one per page in a pager that the user cannot swipe. The Next, Previous and
 * Finish controls all go through the adapter's submitAnswer, and the adapter reports back through
 * submitCallback, which then moves the pager or ends the exam. A countdown timer, restarted
 * whenever the bound group extension changes, forces a finishing submit when time runs out and
 * sets timeIsOver. Ending the exam leads to showResultIfNeeded and then to openNext, which picks
 * the info page, the finish page or neither, and closes this activity.
 */
package im.actor.core.modules.exam.controller

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.core.modules.exam.util.Formatter
import im.actor.core.modules.exam.view.adapter.AnswersPagerAdapter
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamAnswerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnswerFragment : EntityFragment<ExamModule, ExamAnswerFragmentBinding>(
    messenger().examModule, true
) {

    /**
     * Holds at most one live timer, because startCountDownTimer cancels the previous one before it
     * creates another.
     */
    private var countDownTimer: CountDownTimer? = null
    private lateinit var pagerAdapter: AnswersPagerAdapter
    private var submissionId: Long? = null
    /**
     * Set only when the countdown reaches zero; submitCallback reads it to tell a timeout finish
     * from a user finish.
     */
    private var timeIsOver: Boolean = false
    /**
     * Kept in the order the pager shows, so it is shuffled before the adapter is built.
     */
    private var questions = ArrayList<Question>()

    init {
        setTitle(R.string.exam_answer_page)
        // Keeps bindings across pause, so the timer binding set up in init stays active; onDestroy
        // releases them instead.
        setUnbindOnPause(false)
        needMediaHeader = true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.exam_answer, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.finish -> {
                // The dialog's Yes button submits with isFinish, which reaches submitCallback and
                // ends the exam there.
                finishExamDialog()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun finishExamDialog() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(R.string.exam_alert_finish_exam)
            .setNegativeButton(R.string.dialog_no) { _, _ ->
            }
            .setPositiveButton(R.string.dialog_yes) { _, _ ->
                pagerAdapter.submitAnswer(true, isFinish = true)
            }
            .showSafe()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ExamAnswerFragmentBinding {
        return ExamAnswerFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        val module = messenger().examModule
        questions = module.getQuestions(peer)

        // Shuffles only when random order is enabled and every question is multiple choice; any
        // other mix keeps the module's order.
        if (module.isRandomQuestionOrder(peer)) {
            val isAllMultipleChoices = module.isAllQuestionsMultipleChoices(peer)
            if (isAllMultipleChoices) {
                questions.shuffle()
            }
        }

        submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        if (submissionId != null) {
            viewLifecycleOwner.lifecycleScope.launch {
                val submission = module.getSubmission(peer, submissionId!!)
                // The callback runs again whenever the group extension changes, and each run
                // restarts the timer from the submission fetched once above; startCountDownTimer
                // cancels the old timer first, so timers do not stack.
                bind(groupVM.ext) { _, _ ->
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        startCountDownTimer(module.getRemainingTimeForSubmission(peer, submission))
                    }
                }
            }

            // Swiping is turned off so that leaving a page always goes through submitAnswer, which
            // saves the answer before submitCallback moves the pager.
            binding.examAnswerVP.isUserInputEnabled = false
            pagerAdapter = AnswersPagerAdapter(this, questions, submissionId!!)
            binding.examAnswerVP.adapter = pagerAdapter

            // isFinish comes from the Finish paths and the timer; otherwise forward picks the
            // neighbour page, e.g. position 3 goes to 4 or to 2.
            pagerAdapter.submitCallback = { position, forward, isFinish ->
                if (isFinish) {
                    if (timeIsOver) {
                        // A timeout finish must be acknowledged first, and the dialog cannot be
                        // cancelled, so the result step always follows.
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.exam_alert_time_limit_reached))
                            .setPositiveButton(R.string.ok) { _, _ ->
                                showResultIfNeeded()
                            }
                            .setCancelable(false)
                            .showSafe()
                    } else {
                        showResultIfNeeded()
                    }
                } else {
                    if (forward) {
                        binding.examAnswerVP.currentItem = position + 1
                    } else {
                        binding.examAnswerVP.currentItem = position - 1
                    }
                }
            }

            binding.examAnswerNextQuestionBT.setOnClickListener {
                pagerAdapter.submitAnswer(true)
            }

            binding.examAnswerPreviousQuestionBT.setOnClickListener {
                pagerAdapter.submitAnswer(false)
            }

            binding.examAnswerFinishBT.setOnClickListener {
                finishExamDialog()
            }

            binding.examAnswerVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(page: Int) {
                    super.onPageSelected(page)

                    // Chooses which controls to show: with one question only Finish appears; the
                    // first page shows Next; the last shows Previous and Finish; middle pages show
                    // Next and Previous. Previous uses INVISIBLE rather than GONE, so it keeps its
                    // layout space.
                    val count = questions.size
                    // For page index 2 of 5 questions the counter reads 3/5.
                    binding.examAnswerQuestionNumberTV.text =
                        LayoutUtil.formatNumber(page + 1) + "/" + LayoutUtil.formatNumber(count)

                    if (count == 1) {
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                            binding.examAnswerFinishBT.visibility = View.VISIBLE
                            binding.examAnswerNextQuestionBT.visibility = View.GONE
                            binding.examAnswerPreviousQuestionBT.visibility = View.INVISIBLE
                        }
                    } else if (page == 0) {
                        binding.examAnswerNextQuestionBT.visibility = View.VISIBLE
                        binding.examAnswerFinishBT.visibility = View.GONE
                        binding.examAnswerPreviousQuestionBT.visibility = View.INVISIBLE
                    } else if (page == count - 1) {
                        binding.examAnswerNextQuestionBT.visibility = View.GONE
                        binding.examAnswerFinishBT.visibility = View.VISIBLE
                        binding.examAnswerPreviousQuestionBT.visibility = View.VISIBLE
                    } else {
                        binding.examAnswerNextQuestionBT.visibility = View.VISIBLE
                        binding.examAnswerFinishBT.visibility = View.GONE
                        binding.examAnswerPreviousQuestionBT.visibility = View.VISIBLE
                    }
                }
            })
        } else {
            finishActivity()
        }
    }

    private fun showResultIfNeeded() {
        // Skips the result dialog entirely when the exam denies showing the result at finish; the
        // user then gets only the toast.
        if (!module.getDenyFinishResult(peer)) {
            // The result dialog is only shown when every question is of type 1
            val allTypeOne = questions.all { question ->
                question.q_type == 1
            }

            if (allTypeOne) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    // Fetches the submission again at this point, so the result text is built from
                    // the state after the final submit.
                    val submission = module.getSubmission(peer, submissionId!!)
                    MaterialAlertDialogBuilder(requireActivity())
                        .setMessage(
                            Formatter.formatTestResults(
                                requireContext(),
                                submission,
                                questions,
                                true
                            )
                        )
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setOnDismissListener {
                            // Moving on happens on dismiss, so the OK button is the only way out
                            // of this non-cancelable dialog.
                            openNext()
                        }
                        .setCancelable(false)
                        .show()
                }
            } else {
                toast(R.string.exam_toast_finish)
                openNext()
            }
        } else {
            toast(R.string.exam_toast_finish)
            openNext()
        }
    }

    /**
     * Chooses one of four timer states from millis: null hides the timer card; a negative value
     * means the exam cannot start yet; zero means time is already up; a positive value starts a
     * countdown that ticks once per second.
     */
    fun startCountDownTimer(millis: Long?) {
        countDownTimer?.cancel()
        countDownTimer = null

        if (millis == null) {
            binding.examAnswerTimerRootCV.gone()
            return
        }

        // Shows a zeroed red timer, tells the user the start time, and closes the screen; the
        // context check guards against a detached fragment.
        if (millis < 0) {
            val timerTV = binding.examAnswerTimerTV
            timerTV.text = LayoutUtil.formatNumber("00:00:00")
            timerTV.setTextColor(Color.RED)
            if (context != null) {
                toast(requireContext().getString(R.string.exam_error_start_time, messenger().formatter.formatDateAndTimeFull(module.getStartTime(peer))))
                finishActivity()
            }
            return
        }

        if (millis == 0L) {
            val timerTV = binding.examAnswerTimerTV
            timerTV.text = LayoutUtil.formatNumber("00:00:00")
            timerTV.setTextColor(Color.RED)
            // Marks the timeout before submitting, so submitCallback shows the time-limit dialog.
            timeIsOver = true
            pagerAdapter.submitAnswer(true, isFinish = true)
            return
        }

        binding.examAnswerTimerRootCV.visible()
        binding.examAnswerTimerTV.typeface = Fonts.bold()
        countDownTimer = object : CountDownTimer(millis, 1000) {

            override fun onTick(millis: Long) {
                val timerTV = binding.examAnswerTimerTV
                // Splits the remaining time into hours, minutes and seconds: 3,725,000 ms gives 1
                // hour, 62 − 60 = 2 minutes and 3725 − 3600 − 120 = 5 seconds, shown as 01:02:05.
                val hours = TimeUnit.MILLISECONDS.toHours(millis)
                val minutes =
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours)
                val seconds =
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.HOURS.toSeconds(hours) -
                            TimeUnit.MINUTES.toSeconds(minutes)

                val timerFormatted = StringBuilder(LayoutUtil.formatNumber(String.format("%02d", hours)))
                    .append(":")
                    .append(LayoutUtil.formatNumber(String.format("%02d", minutes)))
                    .append(":")
                    .append(LayoutUtil.formatNumber(String.format("%02d", seconds)))
                timerTV.text = timerFormatted

                // Under one minute left the timer turns red; otherwise it uses the theme's primary
                // text color.
                val textColor: Int = if (millis < 60_000) {
                    Color.RED
                } else {
                    ActorStyle.getTextPrimaryColor(timerTV.context)
                }
                timerTV.setTextColor(textColor)
            }

            override fun onFinish() {
                // On expiry this takes the same path as millis == 0: flag the timeout, then force
                // a finishing submit.
                timeIsOver = true
                pagerAdapter.submitAnswer(true, isFinish = true)
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so onFinish cannot submit answers after the fragment is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        BINDER.unbindAll()
    }

    private fun openNext() {
        // Opens the info page after the exam only when the info page was not shown first and its
        // schema has at least one entry; it passes the submission id along.
        if (!module.getIsInfoPageFirst(peer) && module.getSchema(peer).info_schema != null && module.getSchema(
                peer
            ).info_schema!!.size() > 0
        ) {
            startActivity(ExamIntents.openInfoPage(requireActivity(), submissionId!!))
            finishActivity()
            // Returns here so the activity is finished only once on this path.
            return
        } else if (module.getSchema(peer).finish_page != null) {
            // The finish page opens only when no info page was opened; either way this activity
            // closes afterwards.
            startActivity(ExamIntents.openFinishPage(requireActivity()))
        }
        finishActivity()
    }
}
