/*
 * Shows the exam submissions of one peer in a list, lets the viewer filter them, and lets an admin
 * auto-correct every submission not yet corrected when all questions are multiple choice. The
 * observers attached in init carry ExamViewModel LiveData into the adapter, the count label, the
 * list visibility and the options menu. A message DisplayList listener reloads the list whenever
 * the peer's messages change while the fragment is visible. Auto-correct runs in two steps: the
 * button sets pendingAutoCorrect and requests data, then the notCorrectedSubmissions observer
 * takes one result, scores and saves every item, and shows a summary dialog.
 */
package im.actor.core.modules.exam.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Message
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.core.modules.exam.view.adapter.SubmissionsAdapter
import im.actor.core.modules.exam.view.viewmodel.ExamFilter
import im.actor.core.modules.exam.view.viewmodel.ExamViewModel
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromisesArray
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogExamAutoCorrectResultBinding
import im.actor.sdk.databinding.ExamSettingSubmissionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.math.BigDecimal

class SubmissionsFragment :
    EntityFragment<ExamModule, ExamSettingSubmissionsFragmentBinding>(messenger().examModule, true),
    DisplayList.Listener {

    /**
     * Created in init, scoped to this fragment. It is null until onViewCreated, so every call goes
     * through ?.
     */
    private var examViewModel: ExamViewModel? = null

    /**
     * Built in initRcy and filled by updateList whenever the submissions LiveData emits.
     */
    private var adapter: SubmissionsAdapter? = null

    /**
     * Set to true in init, so only the first non-empty list after the view is created plays the
     * layout animation. setVisibilityExamAnswerSubmissionRV clears it.
     */
    private var needCollectionAnimation: Boolean = false

    /**
     * Kept so that onDestroyView can remove this fragment as a listener.
     */
    private var displayList: DisplayList<Message>? = null

    /**
     * Read from the "PARAM_1" intent extra. When true, the filter bar is hidden, auto-correct
     * stays off and initialLoad is asked for the viewer's own submissions.
     */
    private var isMine: Boolean = false

    /**
     * Read by onPrepareOptionsMenu to choose the filter icon and whether the clear item shows. It
     * is written by the filter event observer and by the clear action.
     */
    private var isFilterActive: Boolean = false

    /**
     * Fixed once in onCreate. The current-filter observer combines it with the ALL filter to show
     * the auto-correct bar.
     */
    private var canShowAutoCorrect = false

    /**
     * Guards the notCorrectedSubmissions observer, so only an emission that follows a button press
     * runs auto-correct. A value LiveData re-delivers to a newly attached observer is ignored.
     */
    private var pendingAutoCorrect = false

    init {
        setTitle(R.string.exam_results)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        isMine = requireActivity().intent.getBooleanExtra("PARAM_1", false)
        // True only when groupVM.isCanEditAdmins is set, the viewer is not limited to their own
        // submissions, and the module reports that every question is multiple choice.
        canShowAutoCorrect = if (groupVM.isCanEditAdmins.get() && !isMine) {
            module.isAllQuestionsMultipleChoices(peer)
        } else {
            false
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ExamSettingSubmissionsFragmentBinding.inflate(layoutInflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // Registered after init, so examViewModel already exists when onCollectionChanged first
        // fires.
        displayList = messenger().getMessageDisplayList(peer)
        displayList!!.addListener(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Runs again after each invalidateOptionsMenu call. A primary-tinted filter icon and a
        // visible clear item signal an active status filter.
        if (isFilterActive){
            menu.findItem(R.id.exam_clear_filter).isVisible = true
            menu.findItem(R.id.filter_result)
                .icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_primary)
        } else {
            menu.findItem(R.id.exam_clear_filter).isVisible = false
            menu.findItem(R.id.filter_result)
                .icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.exam_result_filter_menu, menu)
    }

    /**
     * The four status filters only ask the view model to filter. isFilterActive turns true later,
     * through filterExamEvent. Clear resets the flag at once and reloads through refresh.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.exam_corrected -> {
                examViewModel?.correctedExamFilter()
                return true
            }
            R.id.exam_not_corrected -> {
                examViewModel?.notCorrectedExamFilter()
                return true
            }
            R.id.exam_accepted -> {
                examViewModel?.acceptedExamFilter()
                return true
            }
            R.id.exam_rejected -> {
                examViewModel?.rejectedExamFilter()
                return true
            }
            R.id.exam_clear_filter -> {
                examViewModel?.refresh()
                isFilterActive = false
                requireActivity().invalidateOptionsMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }



    private fun init() {
        // initRcy must run before the observers attach, so the adapter exists when the first list
        // arrives.
        examViewModel = ViewModelProvider(this)[ExamViewModel::class.java]

        initRcy()
        if (isMine) {
            binding.examSubmissionsFilterContainerLL.gone()
        } else {
            binding.examSubmissionsFilterContainerLL.visible()
        }
        needCollectionAnimation = true
        examViewModel?.initialLoad(peer, isMine)
        // Highlights the All tab, to match the unfiltered initialLoad just requested.
        updateFilterTextStyle(ExamFilter.ALL)
        subscribeObserverSubmission()
        subscribeObserverNotChangeFilter()
        subscribeObserverNotCorrectedSubmissions()
        setClickListenerFilterOption()
        binding.examSubmissionsCount.setTypeface(Fonts.bold())
        binding.examAutoCorrectBT.setOnClickListener {
            correctAllSubmissions()
        }
        subscribeObserverCurrentFilter()
    }

    private fun initRcy() {
        // The adapter is given groupVM.isCanEditAdmins as read at this moment, and a click
        // callback that receives the tapped SubmissionModel.
        adapter = SubmissionsAdapter(peer, groupVM.isCanEditAdmins.get()) {
            onSubmissionClick(it)
        }

        binding.examAnswerSubmissionRV.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SubmissionsFragment.adapter

            // The toolbar elevation follows this list's scroll position.
            changeElevationDuringScroll(this)
        }
    }

    private fun onSubmissionClick(item: SubmissionModel) {
        val remainingTime = module.getRemainingTimeForSubmission(peer, item)
        // The viewer is blocked from opening their own submission when it has no endTime, has
        // status 0, and its remaining time is unknown (null) or non-zero. For example, a remaining
        // time of 0 opens it, while null or 5000 shows the error.
        val error = item.senderId == myUid() &&
            item.endTime == null &&
            item.status == 0 &&
            (remainingTime == null || remainingTime != 0L)

        if (error) {
            val errorStr =
                if (remainingTime != null && remainingTime < 0){
                getString(R.string.error) + "; " + getString(
                    R.string.exam_error_start_time,
                    messenger().formatter.formatDateAndTimeFull(module.getStartTime(peer))
                )
            } else {
                    getString(R.string.exam_view_submission_error)
            }
            toast(errorStr)
            return
        }

        requireActivity().startActivity(
            ExamIntents.openSubmission(
                requireActivity(),
                item.randomId
            )
        )
    }

    private fun subscribeObserverSubmission() {
        // Null lists are skipped, so the adapter keeps its previous items.
        examViewModel?.submissions?.observe(viewLifecycleOwner, Observer { list ->
            list?.let {
                updateList(it)
            }
        })
    }

    private fun updateList(items: List<SubmissionModel>) {
        adapter?.setItems(items)
        // The count is the size of the list as currently filtered, not the total number of
        // submissions.
        setCountExam(items.size)
        setVisibilityExamAnswerSubmissionRV(items.isEmpty())
    }

    private fun setCountExam(count: Int) {
        binding.examSubmissionsCount.text = getString(R.string.count, count)
    }

    private fun setVisibilityExamAnswerSubmissionRV(isEmptySubmission: Boolean) {
        // An empty list hides the RecyclerView instead of showing empty rows.
        if (isEmptySubmission){
            binding.examAnswerSubmissionRV.gone()
        } else {
            binding.examAnswerSubmissionRV.visible()
            if (needCollectionAnimation) {
                needCollectionAnimation = false
                binding.examAnswerSubmissionRV.scheduleLayoutAnimation()
            }
        }
    }

    override fun onCollectionChanged() {
        // Fragment.isVisible gates the reload, so message changes that arrive while the fragment
        // is hidden trigger no reload.
        if (isVisible) {
            examViewModel?.initialLoad(peer, isMine)
        }
    }

    private fun correctAllSubmissions() {
        // Checked again here, even though canShowAutoCorrect already checked it in onCreate,
        // because the questions may have changed since.
        if (!module.isAllQuestionsMultipleChoices(peer)) {
            toast(getString(R.string.exam_auto_correct_not_multi_error))
            return
        }

        // A minimum pass score of -1 means it has not been set
        if (module.getMinPassScore(peer) == BigDecimal(-1.0)) {
            toast(getString(R.string.exam_auto_correct_min_pass_not_set_error))
            return
        }
        // The observer is attached once in init. The result of this request reaches it through
        // the LiveData.
        pendingAutoCorrect = true
        examViewModel?.getNotCorrectedSubmissions(peer)
    }

    private fun subscribeObserverNotCorrectedSubmissions() {
        examViewModel?.notCorrectedSubmissions?.observe(viewLifecycleOwner){ list ->
            if (!pendingAutoCorrect) return@observe
            // Cleared before any other check, so an empty or failed run does not leave the next
            // emission armed.
            pendingAutoCorrect = false
            if (list.isNullOrEmpty()) {
                toast(getString(R.string.exam_auto_correct_not_found_error))
                return@observe
            }

            // Collects one save promise per submission, so the summary waits for all of them.
            val listUpdate = ArrayList<Promise<SubmissionModel>>()

            var countPass = 0
            var countFailed = 0

            list.forEach { item ->
                var countPoints = BigDecimal.ZERO

                // Sum the scores of the questions answered with a correct choice
                item.answersList.forEach { answerModel ->
                    module.getQuestion(peer, answerModel.q_id)?.let { question ->
                        if (question.correct_ids?.contains(answerModel.c_id) == true) {
                            // The score passes through toString before the BigDecimal, so a Double
                            // such as 0.1 adds as exactly 0.1. A missing question, a null
                            // correct_ids or a wrong choice adds nothing. For example, answers
                            // worth 2 and 3 where only the first is correct give 2.
                            countPoints = countPoints.add(question.score.toString().toBigDecimal())
                        }
                    }
                }

                // Compared with compareTo, so scale differences do not matter. With a total of 2
                // and a minimum of 2, the submission passes.
                item.passed = countPoints >= module.getMinPassScore(peer)

                if (item.passed == true) {
                    countPass++
                } else {
                    countFailed++
                }

                // Every processed submission gets status 2, whether it passed or failed, before it
                // is saved.
                item.status = 2
                listUpdate.add(
                    module.updateSubmission(
                        peer,
                        item,
                        false
                    )
                )
            }

            // zip resolves only when every update succeeds. Any single failure skips the dialog
            // and shows an error toast instead.
            execute(PromisesArray.ofPromises(listUpdate).zip()).then {
                val dialogViewBinding = DialogExamAutoCorrectResultBinding.inflate(layoutInflater)
                // The total is countPass plus countFailed, which equals the number of submissions
                // processed.
                dialogViewBinding.examAutoCorrectDialogTitleTV.text =
                    getString(
                        R.string.exam_auto_correct_result_title,
                        LayoutUtil.formatNumber((countPass +countFailed).toString())
                    )

                dialogViewBinding.examAutoCorrectDialogMinPassScoreTV.text = getString(
                    R.string.exam_auto_correct_result_min_pass_score,
                    LayoutUtil.formatNumber(module.getMinPassScore(peer).toDouble())
                )

                dialogViewBinding.examAutoCorrectDialogPassedTV.text =
                    getString(
                        R.string.exam_auto_correct_result_pass,
                        LayoutUtil.formatNumber(countPass.toString())
                    )

                dialogViewBinding.examAutoCorrectDialogFailedTV.text =
                    getString(
                        R.string.exam_auto_correct_result_failed,
                        LayoutUtil.formatNumber(countFailed.toString())
                    )

                // showSafe can return null, so the OK button dismisses through a safe call.
                val dialog = MaterialAlertDialogBuilder(requireContext())
                    .setCancelable(true)
                    .setView(dialogViewBinding.root)
                    .showSafe()

                dialogViewBinding.examAutoCorrectDialogOkBT.setOnClickListener{
                    dialog?.dismiss()
                }
            }.failure {
                toast(R.string.error)
                it.printStackTrace()
            }

        }
    }

    private fun subscribeObserverNotChangeFilter() {
        examViewModel?.notChangeFilter?.observe(viewLifecycleOwner, Observer { isNotChange ->
            isNotChange?.let {
                // A true value scrolls the list back to the top. False or null leaves the position
                // unchanged.
                if (it){
                    binding.examAnswerSubmissionRV.smoothScrollToPosition(0)
                }
            }
        })
    }

    private fun subscribeObserverCurrentFilter() {
        examViewModel?.filterExamEvent?.observe(viewLifecycleOwner){ event ->
            event?.let {
                // The auto-correct bar shows only under the ALL filter and only when
                // canShowAutoCorrect is set. A non-null statusExam marks a status filter as
                // active, and the menu is rebuilt in both cases.
                binding.examAutoCorrectLL.isVisible = event.filterType == ExamFilter.ALL && canShowAutoCorrect
                if (event.statusExam != null){
                    isFilterActive = true
                    requireActivity().invalidateOptionsMenu()
                } else {
                    isFilterActive = false
                    requireActivity().invalidateOptionsMenu()
                }
            }
        }
    }

    private fun setClickListenerFilterOption() {
        // The tab style changes at once and does not wait for the view model to emit.
        binding.examSubmissionsFilterAllTV.setOnClickListener {
            examViewModel?.allExamFilter()
            updateFilterTextStyle(ExamFilter.ALL)
        }

        binding.examSubmissionsFilterNewTV.setOnClickListener {
            examViewModel?.newExamFilter()
            updateFilterTextStyle(ExamFilter.NEW)
        }
    }

    private fun updateFilterTextStyle(filterType: ExamFilter) {
        // The selected tab gets the primary color and a medium font. The other tab gets dark grey
        // and a light font.
        if (filterType == ExamFilter.ALL) {
            binding.examSubmissionsFilterAllTV.run {
                setTextColor(ActorStyle.getTextPrimaryColor(this.context))
                setTypeface(Fonts.medium())
            }
            binding.examSubmissionsFilterNewTV.run {
                setTextColor(ActorStyle.getDarkGreyColor(requireContext()))
                setTypeface(Fonts.light())
            }
        } else {
            binding.examSubmissionsFilterNewTV.run {
                setTextColor(ActorStyle.getTextPrimaryColor(this.context))
                setTypeface(Fonts.medium())
            }
            binding.examSubmissionsFilterAllTV.run {
                setTextColor(ActorStyle.getDarkGreyColor(requireContext()))
                setTypeface(Fonts.light())
            }
        }
    }

    override fun onDestroyView() {
        // The adapter is detached before super.onDestroyView. The listener is removed so that
        // onCollectionChanged stops reloading once the view is gone.
        binding.examAnswerSubmissionRV.adapter = null
        super.onDestroyView()
        displayList?.removeListener(this)
    }
}
