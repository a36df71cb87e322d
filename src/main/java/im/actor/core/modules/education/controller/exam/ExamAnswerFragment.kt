/*
 * Runs a timed exam-answering screen. It reads the exam and submission ids from the hosting
 * activity's intent, loads the submission and the questions through EducationViewModel, and shows
 * the questions in a ViewPager2 that the user cannot swipe. Pages change only when the pager
 * adapter reports a submit through submitCallback, and the finishing path runs through
 * showResultIfNeeded and openNext, which closes the activity. A live exam record supplies
 * Exam.Ext, whose remaining time feeds startCountDownTimer; running out of time sets timeIsOver
 * and forces a final submit. pagerAdapter and examExtModel are assigned asynchronously after the
 * view is created.
 */
package im.actor.core.modules.education.controller.exam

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
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.util.Formatter
import im.actor.core.modules.education.view.adapter.exam.EduExamAnswersPagerAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.EducationExamAnswerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExamAnswerFragment() : EntityFragment<EducationModule, EducationExamAnswerFragmentBinding>(
    ActorSDKMessenger.messenger().getEducationModule(),
    true
) {

    init {
        setTitle(im.actor.sdk.R.string.exam_answer_page)
        needMediaHeader = true
    }

    /**
     * Read from the intent extra "PARAM_1"; 0 means the extra is missing, and the activity is
     * closed.
     */
    private var submissionId: Long = 0
    private lateinit var examViewModel: EducationViewModel
    /**
     * Empty until the setup coroutine loads it; the page-change callback and the result check both
     * read it.
     */
    internal var questions: List<EduExamQuestionModel> = arrayListOf()
    private lateinit var pagerAdapter: EduExamAnswersPagerAdapter
    /**
     * At most one timer is kept: startCountDownTimer cancels the old one before creating a new
     * one, and onDestroy cancels it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Parsed from the live exam record's ext JSON and reassigned each time the observer fires;
     * reading it before the first emission throws, which is why finishExamDialog checks
     * isInitialized.
     */
    internal lateinit var examExtModel: Exam.Ext
    /**
     * Set when the remaining time is already zero or the timer finishes; submitCallback uses it to
     * show the time-limit dialog before results.
     */
    internal var timeIsOver: Boolean = false
    private var examId: Long = 0


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(im.actor.sdk.R.menu.exam_answer, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the finish item is handled here, by opening the confirmation dialog; every other item
     * goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            im.actor.sdk.R.id.finish -> {
                finishExamDialog()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Choosing Yes submits the current page with both flags true, which the callback treats as
     * finishing; if the adapter or Ext model is not loaded yet, nothing happens. Choosing No only
     * closes the dialog.
     */
    private fun finishExamDialog() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(R.string.exam_alert_finish_exam)
            .setNegativeButton(R.string.dialog_no) { dialog, which -> }
            .setPositiveButton(R.string.dialog_yes) { dialog, which ->
                if (::pagerAdapter.isInitialized && ::examExtModel.isInitialized) pagerAdapter.submitAnswer(true, true)
            }
            .showSafe()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EducationExamAnswerFragmentBinding {
        return EducationExamAnswerFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        examViewModel = ViewModelProvider(this).get(EducationViewModel::class.java)

        // A missing extra yields 0, which the check below treats as invalid.
        examId = requireActivity().intent.getLongExtra("PARAM_2", 0)
        submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0)

        // Either id being 0 closes the activity and skips all setup.
        if (examId == 0L || submissionId == 0L) {
            finishActivity()
            return
        }

        // Tied to the view lifecycle, so this work is cancelled when the view is destroyed; the
        // submission is fetched first, and a null result stops setup before any questions are
        // loaded.
        viewLifecycleOwner.lifecycleScope.launch(context = Dispatchers.Main) {
            val submission = examViewModel.getExamSubmission(peer, submissionId)

            if (submission == null) {
                finishActivity()
                return@launch
            }

            questions = examViewModel.getExamQuestions(peer, examId)

            // Swiping is disabled so the user cannot leave a page without the adapter submitting
            // its answer; the page only moves through setCurrentItem in submitCallback.
            binding.eduExamAnswerVP.isUserInputEnabled = false
            pagerAdapter =
                EduExamAnswersPagerAdapter(
                    this@ExamAnswerFragment,
                    questions,
                    submissionId
                )
            binding.eduExamAnswerVP.apply {
                adapter = pagerAdapter
            }
            // isFinish takes precedence over isNext. For example, a report from position 2 with
            // isNext true shows page 3, and one with isNext false shows page 1.
            pagerAdapter.submitCallback = { position, isNext, isFinish ->
                when {
                    isFinish -> {
                        // When time expired, a non-cancelable dialog must be confirmed with OK
                        // before the results step runs.
                        if (timeIsOver) {
                            MaterialAlertDialogBuilder(requireContext())
                                .setTitle(getString(R.string.exam_alert_time_limit_reached))
                                .setPositiveButton(R.string.ok) { dialog, which ->
                                    showResultIfNeeded()
                                }
                                .setCancelable(false)
                                .showSafe()
                        } else {
                            showResultIfNeeded()
                        }
                    }

                    isNext -> {
                        binding.eduExamAnswerVP.setCurrentItem(position + 1)
                    }

                    !isNext -> {
                        binding.eduExamAnswerVP.setCurrentItem(position - 1)
                    }
                }
            }

            // The observer can fire more than once; each time the Ext JSON is reparsed and the
            // timer is restarted with a freshly computed remaining time. A null record closes the
            // activity.
            examViewModel.getItemLive(peer, examId).observe(this@ExamAnswerFragment.viewLifecycleOwner) {
                if (it != null) {
                    examExtModel = Gson().fromJson<Exam.Ext>(
                        it.ext,
                        Exam.Ext::class.java
                    )

                    // The result may be null, negative, zero or positive, and each case is handled
                    // separately in startCountDownTimer.
                    val remainingTime = module.getExamRemainingTimeForSubmission(examExtModel, submission)
                    startCountDownTimer(remainingTime)
                } else {
                    finishActivity()
                }
            }

            // The Next and Previous buttons do not move the pager themselves; they ask the adapter
            // to submit, and the adapter reports back through submitCallback.
            binding.eduExamAnswerNextQuestionBT.setOnClickListener {
                pagerAdapter.submitAnswer(true)
            }

            binding.eduExamAnswerPreviousQuestionBT.setOnClickListener {
                pagerAdapter.submitAnswer(false)
            }

            binding.eduExamAnswerFinishBT.setOnClickListener {
                finishExamDialog()
            }

            // Updates the counter and the button set for each page. For example, with 5 questions,
            // position 0 shows "1/5".
            binding.eduExamAnswerVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val questionsCount = questions.size
                    binding.eduExamAnswerQuestionNumberTV.text =
                        LayoutUtil.formatNumber(position + 1) + "/" + LayoutUtil.formatNumber(questionsCount)

                    // A single question shows only Finish. INVISIBLE keeps Previous's layout
                    // space, while GONE removes the view entirely.
                    if (questionsCount == 1) {
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                            binding.eduExamAnswerFinishBT.visibility = View.VISIBLE
                            binding.eduExamAnswerNextQuestionBT.visibility = View.GONE
                            binding.eduExamAnswerPreviousQuestionBT.visibility = View.INVISIBLE
                        }
                    } else if (position == 0) {
                        binding.eduExamAnswerNextQuestionBT.visibility = View.VISIBLE
                        binding.eduExamAnswerFinishBT.visibility = View.GONE
                        binding.eduExamAnswerPreviousQuestionBT.visibility = View.INVISIBLE
                    } else if (position == questionsCount - 1) {
                        binding.eduExamAnswerNextQuestionBT.visibility = View.GONE
                        binding.eduExamAnswerFinishBT.visibility = View.VISIBLE
                        binding.eduExamAnswerPreviousQuestionBT.visibility = View.VISIBLE
                    } else {
                        binding.eduExamAnswerNextQuestionBT.visibility = View.VISIBLE
                        binding.eduExamAnswerFinishBT.visibility = View.GONE
                        binding.eduExamAnswerPreviousQuestionBT.visibility = View.VISIBLE
                    }
                }
            })
        }
    }

    /**
     * Results appear only when deny_finish_result is exactly false, so null counts as denied, and
     * all questions have q_type 1; an empty list passes all(). The submission is fetched again
     * here to read its current state.
     */
    internal fun showResultIfNeeded() {
        // Results are shown only when allowed and every question is of type 1
        if (examExtModel.deny_finish_result == false && questions.all { it.q_type == 1 }) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val submission = examViewModel.getExamSubmission(peer, submissionId)

                if (submission == null) {
                    finishActivity()
                    return@launch
                }

                // The dialog cannot be cancelled, so pressing OK dismisses it and the dismiss
                // listener then calls openNext.
                MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(
                        Formatter.formatTestResults(
                            requireContext(),
                            submission,
                            questions,
                            true
                        )
                    )
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        dialog.dismiss()
                    }
                    .setOnDismissListener {
                        openNext()
                    }
                    .setCancelable(false)
                    .show()
            }
        } else {
            // Without the result dialog, a toast is shown and the screen moves on at once.
            toast(R.string.exam_toast_finish)
            openNext()
        }
    }

    /**
     * limit is in milliseconds, as given to CountDownTimer below.
     */
    internal fun startCountDownTimer(limit: Long?) {
        // Cancelling first ensures that a re-fired observer never leaves two timers running.
        countDownTimer?.cancel()
        countDownTimer = null

        when {
            // null means there is no time limit, so the timer card is hidden.
            limit == null -> {
                binding.eduExamAnswerTimerRootCV.gone()
            }

            // A negative value means the exam has not started. The screen shows zero, shows a
            // toast with the start time and closes, but only while a context is attached.
            limit < 0 -> {
                // Exam starts in the future
                binding.apply {
                    eduExamAnswerTimerTV.text = LayoutUtil.formatNumber("00:00:00")
                    eduExamAnswerTimerTV.setTextColor(Color.RED)

                    if (context != null) {
                        toast(
                            requireContext().getString(
                                R.string.exam_error_start_time,
                                ActorSDKMessenger.messenger().formatter.formatDateAndTimeFull(
                                    module.getExamStartTime(
                                        examExtModel
                                    )
                                )
                            )
                        )
                        finishActivity()
                    }
                }
            }

            // Zero means time has already run out, so a finishing submit is forced at once and the
            // callback then shows the time-limit dialog.
            limit == 0L -> {
                // Exam timeIsOver
                binding.apply {
                    eduExamAnswerTimerTV.text = LayoutUtil.formatNumber("00:00:00")
                    eduExamAnswerTimerTV.setTextColor(Color.RED)
                    timeIsOver = true

                }
                pagerAdapter.submitAnswer(true, true)
            }

            else -> {
                // Exam timer
                binding.eduExamAnswerTimerRootCV.visible()
                binding.eduExamAnswerTimerTV.typeface = Fonts.bold()
                // Ticks every 1000 ms until limit elapses, then calls onFinish.
                countDownTimer = object : CountDownTimer(limit, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Splits the remaining time into h:m:s. For example, 3,725,000 ms gives hr
                        // 1, min 62−60=2 and sec 3725−3600−120=5, which displays as "01:02:05".
                        val hr = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                        val min = ((TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hr)))
                        val sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.HOURS.toSeconds(hr) -
                                TimeUnit.MINUTES.toSeconds(min)

                        with(binding.eduExamAnswerTimerTV) {
                            val builder = StringBuilder()
                            builder
                                .append(
                                    LayoutUtil.formatNumber(
                                        "${
                                            String.format(
                                                "%02d",
                                                hr
                                            )
                                        }"
                                    )
                                )
                                .append(":")
                                .append(
                                    LayoutUtil.formatNumber(
                                        "${
                                            String.format(
                                                "%02d",
                                                min
                                            )
                                        }"
                                    )
                                )
                                .append(":")
                                .append(
                                    LayoutUtil.formatNumber(
                                        "${
                                            String.format(
                                                "%02d",
                                                sec
                                            )
                                        }"
                                    )
                                )
                            text = builder
                            setTextColor(
                                if (millisUntilFinished < 60000) {
                                    Color.RED
                                } else {
                                    ActorStyle.getTextPrimaryColor(context)
                                }
                            )
                        }
                    }

                    // Marks the time as over and forces a finishing submit, which leads to the
                    // time-limit dialog.
                    override fun onFinish() {
                        timeIsOver = true
                        pagerAdapter.submitAnswer(true, true)
                    }
                }.start()
            }
        }
    }

    /**
     * Cancelling here stops any later tick or onFinish from running against a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Opens the finish page only when finish_page is non-blank, then always closes the current
     * activity.
     */
    private fun openNext() {
        if (!examExtModel.finish_page.isNullOrBlank()) {
            startActivity(
                EducationIntents.openFinishPage(
                    requireActivity(),
                    examId
                )
            )
        }
        finishActivity()
    }
}
