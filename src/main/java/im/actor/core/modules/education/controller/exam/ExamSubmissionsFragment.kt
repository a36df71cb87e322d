/*
 * Shows the submissions made for one exam by one user, with the exam id and user id taken from the
 * host activity's intent extras. Two LiveData sources feed it: the exam entity, whose ext JSON is
 * parsed into examExtModel for the time checks on tapping a row, and the submissions list, which
 * the observer filters and pushes into the adapter. getSubmissions drops the previous LiveData
 * subscription and subscribes afresh, both on filter changes and whenever the exam's child message
 * display list reports a change. It reads viewLifecycleOwner, so it only works between
 * onViewCreated and onDestroyView.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.view.adapter.exam.EduExamSubmissionsAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.toolbar.ChatToolbarFragment
import im.actor.sdk.databinding.EducationExamSubmissionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExamSubmissionsFragment(
   
) : EntityFragment<EducationModule, EducationExamSubmissionsFragmentBinding>(
    ActorSDKMessenger.messenger().educationModule,
    true
),
    DisplayList.Listener {

    /**
     * Current submissions source; getSubmissions replaces it on every reload, so only one is
     * observed at a time.
     */
    private var submissionsLive: LiveData<List<EduExamSubmissionModel>>? = null

    private var submissionsAdapter: EduExamSubmissionsAdapter? = null

    private var examId: Long = 0

    private var userId: Int = 0

    private var isMine = false

    private var educationViewModel: EducationViewModel? = null

    /**
     * Stays null until the exam entity first emits, so early row taps see a null remaining time.
     */
    private var examExtModel: Exam.Ext? = null

    private var displayList: DisplayList<Message>? = null

    /**
     * One-shot flag: set by getSubmissions, consumed by the observer on the first non-empty
     * delivery.
     */
    private var needCollectionAnimation = false

    private var currentFilter: SubmissionFilterType = SubmissionFilterType.ALL

    init {
        setTitle(R.string.exam_results)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EducationExamSubmissionsFragmentBinding {
        return EducationExamSubmissionsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The defaults 0 and -1 act as "missing" sentinels for the check below; a userId of 0
        // passes that check.
        examId = requireActivity().intent.getLongExtra("PARAM_2", 0)
        userId = requireActivity().intent.getIntExtra("PARAM_1", -1)

        if (examId == 0L || userId == -1) {
            finishActivity()
            return
        }

        isMine = userId == ActorSDKMessenger.myUid()

        // The user's chat toolbar is added only when viewing another specific user, not for userId
        // 0 or the current user.
        if (userId != 0 && !isMine) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.eduExamSubmissionsToolbar,
                    ChatToolbarFragment.create(
                        Peer.user(userId),
                        R.menu.education_profile_info_menu
                    )
                )
                .commit()
        }
        educationViewModel = ViewModelProvider(this)[EducationViewModel::class.java]
        educationViewModel?.let { viewModel ->
            viewModel.getItemLive(peer, examId).observe(viewLifecycleOwner) {
                if (it != null) {
                    examExtModel = Gson().fromJson(it.ext, Exam.Ext::class.java)
                } else {
                    finishActivity()
                }
            }
            submissionsAdapter =
                EduExamSubmissionsAdapter(peer) {
                    // Null when the exam ext has not loaded yet, since the let never runs.
                    val remainingTime = examExtModel?.let { ext: Exam.Ext ->
                        module.getExamRemainingTimeForSubmission(ext, it)
                    }
                    // An own unfinished submission can only be opened once no time remains
                    if (it.senderId == ActorSDKMessenger.myUid() &&
                        it.endTime == null &&
                        it.status == 0
                    ) {
                        // Only an exactly zero remaining time lets the current user's unfinished
                        // submission open. For example, -5000 shows the error with the exam start
                        // time, 120000 or null shows the generic error, and both return without
                        // starting the activity.
                        if (remainingTime != 0L) {
                            toast(
                                if (remainingTime != null && remainingTime < 0)
                                    getString(R.string.error) + "; " + getString(
                                        R.string.exam_error_start_time,
                                        ActorSDKMessenger.messenger().formatter.formatDateAndTimeFull(
                                            examExtModel?.let { ext: Exam.Ext ->
                                                module.getExamStartTime(ext)
                                            } ?: 0L))
                                else
                                    getString(R.string.exam_view_submission_error)
                            )
                            return@EduExamSubmissionsAdapter
                        }
                    }
                    requireActivity().startActivity(
                        EducationIntents.openExamSubmission(
                            requireActivity(),
                            it.randomId
                        )
                    )
                }
            binding.eduExamSubmissionsRV.layoutManager = LinearLayoutManager(requireContext())
            binding.eduExamSubmissionsRV.adapter = submissionsAdapter
            with(binding.eduExamSubmissionsFilterContainerLL) {
                // The filter row is hidden on one's own submissions, so currentFilter stays ALL
                // there.
                if (isMine) gone() else visible()
            }
            binding.eduExamSubmissionsCount.typeface = Fonts.bold()
            // Tapping the already active filter scrolls to the top instead of reloading.
            binding.eduExamSubmissionsFilterAllTV.setOnClickListener {
                if (currentFilter != SubmissionFilterType.ALL) {
                    currentFilter = SubmissionFilterType.ALL
                    getSubmissions(true)
                } else {
                    binding.eduExamSubmissionsRV.smoothScrollToPosition(0)
                }
            }
            binding.eduExamSubmissionsFilterNewTV.setOnClickListener {
                if (currentFilter != SubmissionFilterType.NEW) {
                    currentFilter = SubmissionFilterType.NEW
                    getSubmissions(true)
                } else {
                    binding.eduExamSubmissionsRV.smoothScrollToPosition(0)
                }
            }
            // The first load plays the layout animation; later reloads from onCollectionChanged do
            // not.
            getSubmissions(true)
            // Changes to the exam's child messages, such as new or seen submissions, arrive
            // through onCollectionChanged.
            displayList = ActorSDKMessenger.messenger().getChildMessageDisplayList(peer, examId)
            displayList?.addListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered here because the listener touches binding, which is gone after the view is
        // destroyed.
        displayList?.removeListener(this)
    }

    private fun getSubmissions(needAnimate: Boolean = false) {
        needCollectionAnimation = needAnimate
        // Removing the old observer first keeps an earlier LiveData from also delivering into the
        // same observer after a filter switch.
        submissionsLive?.removeObserver(observer)
        submissionsLive = null
        submissionsLive =
            educationViewModel?.getExamSubmissionsLive(peer, examId, userId)
        submissionsLive?.observe(viewLifecycleOwner, observer)
    }

    private val observer = Observer<List<EduExamSubmissionModel>> {
        // Runs on Main inside the view lifecycle scope, so the work is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val submissions = if (currentFilter == SubmissionFilterType.ALL) {
                with(binding.eduExamSubmissionsFilterAllTV) {
                    setTextColor(ActorStyle.getTextPrimaryColor(context))
                    typeface = Fonts.medium()
                }
                with(binding.eduExamSubmissionsFilterNewTV) {
                    setTextColor(ActorStyle.getDarkGreyColor(requireContext()))
                    typeface = Fonts.light()
                }
                // ALL passes the list through unchanged and highlights the All label.
                it
            } else {
                with(binding.eduExamSubmissionsFilterNewTV) {
                    setTextColor(ActorStyle.getTextPrimaryColor(context))
                    typeface = Fonts.medium()
                }
                with(binding.eduExamSubmissionsFilterAllTV) {
                    setTextColor(ActorStyle.getDarkGreyColor(requireContext()))
                    typeface = Fonts.light()
                }
                // NEW keeps only rows for which filter() finds an unseen message from someone
                // else.
                it.filter { submission ->
                    return@filter filter(submission.randomId)
                }
            }
            submissionsAdapter?.setItems(submissions)
            // The count shows the filtered size, while the empty-state check below uses the
            // unfiltered list. So NEW with no matches shows an empty list and a count of 0, not
            // the empty text.
            binding.eduExamSubmissionsCount.text =
                getString(R.string.count, submissions.size)
            if (it.isEmpty()) {
                binding.eduExamSubmissionsRV.gone()
                binding.eduExamEmptySubmissionsTV.visible()
            } else {
                binding.eduExamSubmissionsRV.visible()
                binding.eduExamEmptySubmissionsTV.gone()
                // Cleared before animating so that later deliveries of the same subscription do
                // not animate again.
                if (needCollectionAnimation) {
                    needCollectionAnimation = false
                    binding.eduExamSubmissionsRV.scheduleLayoutAnimation()
                }
            }
        }
    }

    // True for submissions from other users that have not been seen yet
    private fun filter(randomId: Long): Boolean {
        // Looks up the submission's message by randomId among the exam's child messages; a missing
        // message counts as not new.
        val item = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationChildEngine(
            peer, examId
        ).getValue(randomId)
        return item?.let { message: Message -> message.senderId != ActorSDKMessenger.myUid() && !message.isSeenByMe }
            ?: false
    }

    override fun onCollectionChanged() {
        // Reloads are skipped while the fragment is not visible, and the reload runs without
        // animation.
        if (isVisible) {
            getSubmissions()
        }
    }

    /**
     * Which subset the observer shows; NEW relies on the per-message seen state read in filter().
     */
    enum class SubmissionFilterType {
        ALL,
        NEW
    }
}
