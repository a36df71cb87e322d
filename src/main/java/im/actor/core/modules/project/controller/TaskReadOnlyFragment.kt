/*
 * Shows one project task read-only: it loads the task, works out whether the user may edit it,
 * then fills each section of the layout. A section stays as the layout leaves it unless the group
 * enables that field and the task has a value for it. The status button opens a picker; ticking
 * checklist items can move the status and saves the task through update(). A link to the task's
 * chat shows an unread badge, fed by a listener on the task's child message list. That listener is
 * added in onResume and removed in onPause and openChat. The options menu is rebuilt once loading
 * ends, since it depends on the loaded model.
 */
package im.actor.core.modules.project.controller

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.ContentType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.ServiceContent
import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.view.adapter.EntryDetailsAdapter
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.entity.Task
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.util.JsonProcessor
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.adapter.TaskChecklistAdapter
import im.actor.core.modules.project.view.adapter.TaskTagAdapter
import im.actor.core.modules.project.view.entity.ChecklistVM
import im.actor.core.modules.project.view.entity.TaskStatusVM
import im.actor.core.util.JavaUtil
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.Log
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter
import im.actor.sdk.databinding.ProjectTaskReadOnlyFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.makeTextViewResizable
import im.actor.sdk.util.persian.datepicker.internal.PersianCalendar
import im.actor.sdk.util.view.adapter.SelectableUsersAdapter
import im.actor.sdk.util.visible
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TaskReadOnlyFragment :
    EntityFragment<ProjectModule, ProjectTaskReadOnlyFragmentBinding>(ActorSDKMessenger.messenger().projectModule, true) {

    /**
     * Assigned inside the coroutine in onViewCreated, so onCreateOptionsMenu checks isInitialized
     * before reading it.
     */
    internal lateinit var model: TaskModel
    /**
     * Read from PARAM_2 in onCreate and 0 when the extra is absent; later code reads it with !!,
     * so it must run after onCreate.
     */
    private var taskId: Long? = null
    /**
     * Set once the task loads; it enables the status button and checklist editing and decides the
     * edit and delete menu items.
     */
    private var canEdit = false

    private var isOrphan: Boolean = false

    /**
     * Filled in onCreate from the group's settings; every bind method that checks a field reads it
     * with !!, so none may run before onCreate.
     */
    private var supportedSpecialFields: List<String>? = null
    /**
     * True when "preferedPercent" is enabled, or when "progress" is enabled without "checklist";
     * with both "progress" and "checklist" it is false, so ticking checklist items drives the
     * status.
     */
    private var isProgressPrefered: Boolean = false

    private var checklistAdapter: TaskChecklistAdapter? = null

    private var tags: List<TagModel>? = null
    private var tagsAdapter: TaskTagAdapter? = null

    private var messageDisplayList: BindedDisplayList<Message>? = null

    /**
     * Three states: null, true or false; pickStatus passes it to the picker as "is_accepted" only
     * when it is not null.
     */
    private var isAcceptedTask: Boolean? = null
    /**
     * Last status parsed by bindStatus; the status button's click listener reads it when clicked,
     * not when bound.
     */
    private var statusModel: TaskStatus = TaskStatus.NOT_STARTED

    init {
        setTitle(R.string.project_task_new_in_list)
        needMediaHeader = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the view binds, because every field bind method depends on this list.
        supportedSpecialFields = module.getSpecialFields(peer)
        isProgressPrefered =
            if (supportedSpecialFields!!.contains("preferedPercent")) true
            else supportedSpecialFields!!.contains("progress") && !supportedSpecialFields!!.contains("checklist")

        // Defaults to 0 when the activity was started without PARAM_2.
        taskId = requireActivity().intent.getLongExtra("PARAM_2", 0)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ProjectTaskReadOnlyFragmentBinding = ProjectTaskReadOnlyFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titles = resources.getStringArray(R.array.project_task_status_options)
        val statuses = mutableListOf<TaskStatusVM>()
        for (i in titles.indices) {
            val status = Formatter.getTaskStatusFromIndex(i)
            statuses.add(
                TaskStatusVM(
                    status, titles[i],
                    Formatter.getTaskStatusIcon(status)
                )
            )
        }

        // Needs only peer and taskId, not the model, so it runs before the task is loaded.
        bindShowChat()

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // A task forwarded into another chat comes as its JSON under PARAM_1 (TaskHolder): a
            // copy with no message of its own, shown as a pending task, which no one edits.
            val forwarded = requireActivity().intent.getStringExtra("PARAM_1")?.let { JsonProcessor.parse(it) as? Task }
            val secondModel = if (forwarded != null) TaskModel.create(peer.peerId, 0, 0, 0, 1, forwarded) else module.getTask(peer, taskId!!)
            // When neither the forwarded JSON nor the stored task gives a model, the activity
            // closes and no section is bound.
            if (secondModel != null) {
                model = secondModel
            } else {
                finishActivity()
                return@launch
            }
            // top header
            val taskList = module.getTaskList(peer, model.listId)
            if (taskList != null) setTitle(taskList.title)
            else {
                isOrphan = true
                setTitle(R.string.project_orphan_list)
            }

            module.seen(peer, taskId!!)

            // permissions
            val isSender = model.sender_user_id == ActorSDKMessenger.myUid()
            // member_user_ids is kept as a string such as "[12, 34]"; the brackets are stripped
            // and it is split on ", ", giving "12" and "34". Any entry that is not an integer
            // simply fails to match.
            val isMember = model.member_user_ids?.replace("[", "")?.replace("]", "")?.split(", ")?.any {
                it.toIntOrNull() == ActorSDKMessenger.myUid()
            } ?: false

            // Sender, member or admin may edit, but a guest never may, even when admin.
            canEdit = (isSender || isMember || groupVM?.isCanEditAdmins?.get() == true) && groupVM?.isGuest?.get() != true

            // A pending task is never editable; otherwise a non-admin loses editing once the task
            // is DONE or CANCELED and accepted is true.
            if (model.pending != 1) {
                val isAdminBypassed = groupVM.isCanEditAdmins.get()
                if (!isAdminBypassed)
                    if (model.status == TaskStatus.DONE.value || model.status == TaskStatus.CANCELED.value) {
                        if (model.accepted == true) {
                            canEdit = false
                        }
                    }
            } else {
                canEdit = false
            }

            // title + details
            bindNo()
            bindDetails()
            bindTitle()

            // body
            bindDescription()
            // Passes the bare list, for example "12, 34", which bindMembers splits again.
            bindMembers(model.member_user_ids?.replace("[", "")?.replace("]", ""))
            bindTag(model.getTags())

            // bottom
            bindStartDate()
            bindDueDate()
            bindEstimatedTime()
            bindSpentTime()
            bindWeight()
            bindBudget()
            bindProgress()
            bindCheckList()
            bindAttachment()
            bindSpecialFields()

            // status
            bindStatus(model.status, model.accepted)
            // Runs once the view is resumed: for non-admins on a DONE task it copies
            // model.accepted into isAcceptedTask, replacing what bindStatus derived.
            viewLifecycleOwner.whenResumed {
                if (groupVM?.isCanEditAdmins?.get() != true) {
                    if (model.status == TaskStatus.DONE.value) {
                        isAcceptedTask = model.accepted
                    }
                }
            }

            // The first menu pass happened before model existed and was skipped, so the menu is
            // rebuilt now that model and canEdit are set.
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * A null number hides the label; otherwise 7 becomes "#7", passed through
     * LayoutUtil.formatNumber.
     */
    private fun bindNo() {
        val projectTaskNoTV = binding.projectTaskNoTV
        val num = model.num
        if (num != null) {
            projectTaskNoTV.visible()
            projectTaskNoTV.text = "#${LayoutUtil.formatNumber(num)}"
        }
        else projectTaskNoTV.gone()
    }

    /**
     * Sender name falls back to "?" when the user is not found; the date uses the Persian calendar
     * when LayoutUtil.isFA and the pattern "yyyy-MM-dd hh:mm" otherwise.
     */
    private fun bindDetails() {
        val searchedUser = ActorSDKMessenger.users().getOrNull(model.sender_user_id.toLong())
        val dateTime = if (LayoutUtil.isFA) {
            LayoutUtil.formatNumber(
                PersianCalendar(model.date).persianLongDateAndTime
            )
        } else {
            LayoutUtil.formatNumber(
                DateFormat.format("yyyy-MM-dd hh:mm", Date(model.date)).toString()
            )
        }
        binding.projectTaskDetailsTV.text = getString(
            R.string.project_task_details, searchedUser?.completeName?.get() ?: "?", dateTime
        )
    }

    private fun bindTitle() {
        val projectTaskTitleTV = binding.titleTV
        projectTaskTitleTV.text = model.title
        projectTaskTitleTV.typeface = Fonts.bold()
    }

    /**
     * An empty or null description leaves the container as the layout left it; only a non-empty
     * one makes it visible.
     */
    private fun bindDescription() {
        if (!StringUtil.isNullOrEmpty(model.description)) {
            val projectTaskDescription = binding.description
            projectTaskDescription.text = model.description
            projectTaskDescription.typeface = Fonts.bold()
            projectTaskDescription.makeTextViewResizable(5)
            binding.descriptionContainer.visible()
        }
    }

    /**
     * Each id from the ", "-separated string is converted with toLong and looked up in the users
     * store. The adapter is read-only: adding and removing do nothing, and tapping an avatar opens
     * that user's profile.
     */
    private fun bindMembers(member_user_ids: String?) {
        if (!member_user_ids.isNullOrBlank()) {
            val memberIds = member_user_ids.split(", ")
            val members = mutableListOf<UserVM>()
            memberIds.forEach { rawId ->
                val id = rawId.toLong()
                members.add(ActorSDKMessenger.users().get(id))
            }

            val events = object : SelectableUsersAdapter.SelectableUserEvents {
                override fun addMember() {
                }

                override fun onAvatarClick(userVM: UserVM) {
                    val context: Context? = activity
                    ActorSDKLauncher.startProfileActivity(context, userVM.id)
                }

                override fun onRemoveClick(userVM: UserVM) {}
            }

            val adapter = SelectableUsersAdapter(members, events, false, true)

            binding.members.adapter = adapter
            binding.members.layoutManager = FlexboxLayoutManager(binding.members.context)

            binding.membersContainer.visible()
        }
    }

    /**
     * Keeps the list in tags so startDuplication can copy it; the adapter gets its own mutable
     * copy, and the container appears only for a non-empty list.
     */
    internal fun bindTag(tagList: List<TagModel>?) {
        tags = tagList
        if (tagList != null && tagList.isNotEmpty()) {
            tagsAdapter = TaskTagAdapter(tagList.toMutableList(), object : TaskTagAdapter.TagsEvents {
                override fun onRemoved(item: TagModel) {}
            }, false)
            binding.tags.adapter = tagsAdapter
            binding.tags.layoutManager = FlexboxLayoutManager(binding.tags.context)
            binding.tagsContainer.visible()
        }
    }

    /**
     * With needUpdate false it only redraws the button; with needUpdate true it also writes status
     * and acceptance to model and saves. A save is refused with a toast while the connection is
     * still connecting, and nothing changes then.
     */
    fun bindStatus(statusId: Int, isAccepted: Boolean?, needUpdate: Boolean = false) {
        if (!isViewBounded) return

        if (needUpdate && GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        statusModel = TaskStatus.parse(statusId)
        // For admins, an accepted flag of true is reset to false when the status is neither DONE
        // nor CANCELED. For example, an admin moving an accepted task to DOING gets isAcceptedTask
        // false.
        isAcceptedTask = if (groupVM?.isCanEditAdmins?.get() == true && statusModel != TaskStatus.DONE && statusModel != TaskStatus.CANCELED && isAccepted == true) false else isAccepted
        val pST = binding.projectStatusBT
        pST.typeface = Fonts.bold()
        pST.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                Formatter.getTaskStatusTextColor(statusModel)
            )
        )

        val title = Formatter.getTaskStatusTitle(statusModel)
        pST.text = title

        // The icon uses the isAccepted argument as given, not the isAcceptedTask adjusted above.
        val drawable = Formatter.getTaskStatusIcon(statusModel, isAccepted)

        // In right-to-left layouts the icon goes in the left slot, otherwise in the right slot.
        if (LayoutUtil.isRTL) pST.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        else pST.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)

        // Night mode uses one fixed tint for every status; day mode tints by status.
        if (LayoutUtil.inNightMode(requireContext())) {
            ViewCompat.setBackgroundTintList(
                pST, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(), R.color.material_night_light_blue
                    )
                )
            )
        } else {
            ViewCompat.setBackgroundTintList(
                pST, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        Formatter.getTaskStatusBackgroundColor(statusModel)
                    )
                )
            )
        }

        pST.isEnabled = canEdit
        pST.setOnClickListener {
            pickStatus(statusModel.value)
        }

        if (needUpdate) {
            model.status = statusId
            // Only admins write model.accepted. A null isAcceptedTask clears an existing value to
            // false; false stays false only when model.accepted was already set, otherwise it
            // stays null; true is kept. Example: accepted true, admin picks DOING, isAcceptedTask
            // false, so accepted becomes false.
            if (groupVM.isCanEditAdmins.get()) model.accepted =
                if (isAcceptedTask == null && model.accepted != null) false else if (isAcceptedTask == false) { if (model.accepted != null ) isAcceptedTask else null } else isAcceptedTask
            // Saves the whole model, not only the status.
            update()
        }
    }

    /**
     * Opens the picker only for users who may edit, and for non-admins only when the group lets
     * members change status. The current status and acceptance go in as arguments.
     */
    private fun pickStatus(selectedStatusId: Int) {
        if (!canEdit) return
        if (!groupVM.isCanEditAdmins.get())
            if (!module.getMembersCanChangeStatus(peer))
                return

        peer?.let {
            val args = Bundle()
            args.putInt("selected_status_id", selectedStatusId)
            if (isAcceptedTask != null) args.putBoolean(
                "is_accepted", isAcceptedTask!!
            )
            args.putInt("peer_id", it.peerId)
            TaskPickStatusFragment().apply {
                arguments = args
            }.show(childFragmentManager, "StatusPicker")
        }
    }

    /**
     * Shown only when the group enables startDate and the task has a non-zero date; the date
     * control is disabled so it only displays the value.
     */
    private fun bindStartDate() {
        if (supportedSpecialFields!!.contains("startDate")) {
            if (model.start_date != null && model.start_date!! != 0L) {
                val projectTaskStartDTE = binding.startDate
                projectTaskStartDTE.isEnabled = false
                projectTaskStartDTE.setTimeEnable(true)
                projectTaskStartDTE.setDate(model.start_date!!)
                binding.startDateHint.typeface = Fonts.bold()
                binding.startDateContainer.visible()
            }
        }
    }

    /**
     * Same rule as the start date, for dueDate.
     */
    private fun bindDueDate() {
        if (supportedSpecialFields!!.contains("dueDate")) {
            if (model.due_date != null && model.due_date!! != 0L) {
                val projectTaskDueDTE = binding.dueDate
                projectTaskDueDTE.isEnabled = false
                projectTaskDueDTE.setTimeEnable(true)
                projectTaskDueDTE.setDate(model.due_date!!)
                binding.dueDateHint.typeface = Fonts.bold()
                binding.dueDateContainer.visible()
            }
        }
    }

    /**
     * Shown when the group enables estimatedTime and the task has a value; zero is still shown.
     */
    private fun bindEstimatedTime() {
        if (supportedSpecialFields!!.contains("estimatedTime")) {
            if (model.estimated_time != null) {
                val projectTaskEstTVT = binding.estimatedTime
                projectTaskEstTVT.text =
                    LayoutUtil.formatNumber(model.estimated_time.toString())
                projectTaskEstTVT.typeface = Fonts.bold()
                binding.estimatedTimeHint.typeface = Fonts.bold()
                binding.estimatedTimeContainer.visible()
            }
        }
    }

    /**
     * Same rule as the estimated time, for spentTime.
     */
    private fun bindSpentTime() {
        if (supportedSpecialFields!!.contains("spentTime")) {
            if (model.spent_time != null) {
                val projectTaskSpentTVT = binding.spentTime
                projectTaskSpentTVT.text =
                    LayoutUtil.formatNumber(model.spent_time.toString())
                projectTaskSpentTVT.typeface = Fonts.bold()
                binding.spentTimeHint.typeface = Fonts.bold()
                binding.spentTimeContainer.visible()
            }
        }
    }

    /**
     * Same rule, for weight.
     */
    private fun bindWeight() {
        if (supportedSpecialFields!!.contains("weight")) {
            if (model.weight != null) {
                val projectTaskWeightTVT = binding.weight
                projectTaskWeightTVT.text =
                    LayoutUtil.formatNumber(model.weight.toString())
                projectTaskWeightTVT.typeface = Fonts.bold()
                binding.weightHint.typeface = Fonts.bold()
                binding.weightContainer.visible()
            }
        }
    }

    /**
     * Same rule, for budget, formatted as a price instead of a plain number.
     */
    private fun bindBudget() {
        if (supportedSpecialFields!!.contains("budget")) {
            if (model.budget != null) {
                val projectTaskBudgetTVT = binding.budget
                projectTaskBudgetTVT.text = LayoutUtil.formatPrice(model.budget!!)
                projectTaskBudgetTVT.typeface = Fonts.bold()
                binding.budgetHint.typeface = Fonts.bold()
                binding.budgetContainer.visible()
            }
        }
    }

    /**
     * Unlike the other numeric fields, a progress of 0 counts as absent; 40 is shown as "%40"
     * beside a disabled slider.
     */
    private fun bindProgress() {
        if (supportedSpecialFields!!.contains("progress")) {
            if (model.progress != null && model.progress != 0) {
                val projectTaskRSB = binding.progress
                projectTaskRSB.isEnabled = false
                projectTaskRSB.progress = model.progress!!
                binding.progressPercent.text =
                    LayoutUtil.formatNumber("%${model.progress.toString()}")
                binding.progressTitle.typeface = Fonts.bold()
                binding.progressContainer.visible()
            }
        }
    }

    /**
     * Shown only when the group enables checklist and the adapter has at least one item; canEdit
     * decides whether items can be ticked.
     */
    private fun bindCheckList() {
        if (supportedSpecialFields!!.contains("checklist")) {
            val checklist = model.checklist
            val events = object : TaskChecklistAdapter.TaskChecklistEvents {
                override fun onChecked(item: ChecklistVM) {
                    // Recomputed from the adapter's current items, so it already includes the item
                    // just ticked.
                    val progress = Formatter.getChecklistProgress(checklistAdapter!!.checklist)

                    // When the checklist drives the status and the user may change status, 100
                    // moves the task to DONE and anything lower moves it to DOING. bindStatus is
                    // called without saving so that a single update() follows.
                    if (!isProgressPrefered) {
                        if (groupVM.isCanEditAdmins.get() || module.getMembersCanChangeStatus(peer)) {
                            if (progress == 100) {
                                bindStatus(TaskStatus.DONE.value, isAcceptedTask, false)
                            } else {
                                bindStatus(TaskStatus.DOING.value, isAcceptedTask, false)
                            }
                            // Copies the status bindStatus parsed into the model before the save
                            // below.
                            model.status = statusModel.value
                        }
                    }

                    // The percent label is refreshed on every tick, even when the status is left
                    // alone.
                    binding.checkListPercent.text = LayoutUtil.formatNumber("%$progress")

                    // The checklist is copied into the model and the whole task is saved.
                    checklistAdapter?.let {
                        model.checklist = it.checklist
                        update()
                    }
                }

                override fun onAdded(item: ChecklistVM) {}

                override fun onRemoved(item: ChecklistVM) {}

            }

            checklistAdapter =
                TaskChecklistAdapter(checklist, false, canEdit, true, events)
            binding.checklist.setCanDragHorizontally(false)
            binding.checklist.setLayoutManager(LinearLayoutManager(requireContext()))
            binding.checklist.setDragEnabled(false)
            binding.checklist.setAdapter(checklistAdapter, true)
            val progress = Formatter.getChecklistProgress(checklistAdapter!!.checklist)
            binding.checkListPercent.text = LayoutUtil.formatNumber("%$progress")
            binding.checkListTitle.typeface = Fonts.bold()
            if (checklistAdapter!!.itemCount > 0) binding.checklistContainer.visible()
        }
    }

    /**
     * Tapping an attachment opens the task chat scrolled to that attachment's message.
     */
    private fun bindAttachment() {
        binding.attachCounter.typeface = Fonts.bold()
        val attachmentAdapter = AttachmentAdapter(peer, "im.actor.sdk.controllers.media.controller.LIST_VIEW_HOLDER_IN_TASK") {
            openChat(it.rid)
        }
        binding.attachment.adapter = attachmentAdapter

        // Builds NonLazyDefaultDocumentViewModel by reflection, through its (Peer, filter model)
        // constructor. The filter limits documents to this taskId and to attachable content types.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val filterModel =
                    NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel(
                        taskId,
                        ContentType.getAttachableTypes().toList()
                    )
                return modelClass.getConstructor(
                    Peer::class.java,
                    NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel::class.java
                ).newInstance(peer, filterModel)
            }
        }
        // Scoped to this fragment, so the factory runs only when no such view model is stored yet.
        val viewModel = ViewModelProvider(this, factory).get(NonLazyDefaultDocumentViewModel::class.java)

        // attachments of this task
        viewLifecycleOwner.lifecycleScope.launch {
            // Feeds each page set to the adapter and updates the counter.
            viewModel.load().collectLatest { pagingData ->
                attachmentAdapter.submitData(pagingData)
                bindAttachmentCounter(attachmentAdapter.itemCount)
            }
        }

        // refresh the counter once loading has finished
        viewLifecycleOwner.lifecycleScope.launch {
            // Also updates the counter whenever a refresh settles, so the count matches the items
            // that are now loaded.
            attachmentAdapter.loadStateFlow.collectLatest { loadStates ->
                if (loadStates.refresh is LoadState.NotLoading) bindAttachmentCounter(attachmentAdapter.itemCount)
            }
        }
    }

    /**
     * Shown only when the group has a custom-field schema; the admin flag goes to
     * EntryDetailsAdapter together with the filtered elements.
     */
    private fun bindSpecialFields() {
        val customFields = module.getCustomFields(peer)
        Log.d("TaskReadOnly", "schema=$customFields")
        if (!StringUtil.isNullOrEmpty(customFields)) {
            binding.collection.visible()
            binding.collectionDivider.visible()
            binding.collection.layoutManager = LinearLayoutManager(requireContext())
            binding.collection.adapter = EntryDetailsAdapter(
                peer!!,
                groupVM.isCanEditAdmins.get(), null,
                load(customFields!!)
            )
        }
    }

    /**
     * Merges the schema with this task's stored values. A non-admin sees an element unless it is
     * forAdmin and not readOnlyForNonAdmins; for example, forAdmin true with readOnlyForNonAdmins
     * false is hidden from non-admins.
     */
    private fun load(schema: String): List<BaseFormElement<out Any?>> {
        val elements = mutableListOf<BaseFormElement<out Any?>>()
        val values = FormBuilder.extractElementFromJson(
            im.actor.core.modules.form.util.Formatter.mergeJson(
                schema,
                model.custom_fields
            )
        )
        for (element in values) {
            if (groupVM.isCanEditAdmins.get() || !element.forAdmin() || element.readOnlyForNonAdmins()) elements.add(
                element
            )
        }
        return elements
    }

    /**
     * Listens to the task's child message list so bindUnreadBadge reruns when messages change;
     * tapping the background opens the chat.
     */
    private fun bindShowChat() {
        val containerLL = binding.showChatContainer
        val bgView = binding.showChatBg

        val messenger = ActorSDKMessenger.messenger()
        messageDisplayList =
            messenger.getChildMessageDisplayList(
                peer,
                taskId!!
            )
        messageDisplayList!!.addAndroidListener(messageListListener)

        bgView.setOnClickListener {
            openChat()
        }
        binding.showChat.typeface = Fonts.bold()
        binding.unreadBadge.typeface = Fonts.bold()
        containerLL.visible()
    }

    /**
     * With a message id other than 0 the chat opens scrolled to that message; 0 opens it plainly.
     */
    private fun openChat(messageIdToScroll: Long = 0) {
        //remove count listener from this fragment
        messageDisplayList?.removeAndroidListener(messageListListener)

        // The child engine is cleared and refilled from the parent engine's children of this task.
        // Only non-service messages are kept and the others are removed by rid.
        val messagesModule = ActorSDKMessenger.messenger().moduleContext.messagesModule
        val child = messagesModule.getConversationChildEngine(peer, taskId!!)
        child.clear()
        val engine = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
        // The chat activity is started inside the callback, after the child engine has been
        // filled.
        engine.getChildren(taskId!!){ messages, _, _ ->
            val filteredMessages = messages.filter { m -> filter(m)  }
            child?.addOrUpdateItems(filteredMessages)
            child?.removeItems(messages.subtract(filteredMessages.toSet()).map { msg->msg.rid }.toLongArray())
            if (messageIdToScroll != 0L) activity?.startActivity(ProjectIntents.openTaskChatAndScroll(
                requireActivity(),
                taskId!!,
                messageIdToScroll
            ))
            else activity?.startActivity(ProjectIntents.openTaskChat(
                requireActivity(),
                taskId!!
            ))
        }
    }

    /**
     * True for every message whose content is not a ServiceContent.
     */
    private fun filter(m: Message) = m.content !is ServiceContent

    /**
     * Counts unread, non-service children of the task. With needSeen true it also marks unread
     * service messages seen, since the badge never counts them. The view change is launched on
     * Main in the view lifecycle scope.
     */
    private fun bindUnreadBadge(needSeen: Boolean = false) {
        val engine =
            ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer)
        engine.getChildren(taskId!!){ messages, _, _ ->
            val unreadMessages = messages.filter { m ->return@filter !isSeen(m) }
            val finalCount = unreadMessages.filter { m -> filter(m) }.size
            if (needSeen) {
                val serviceMessages = unreadMessages.filter { m -> !filter(m) }
                if (serviceMessages.isNotEmpty()) module.seenMessages(peer, serviceMessages)
            }
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                if (finalCount == 0)
                    binding.unreadBadge.gone()
                else {
                    binding.unreadBadge.text = "${LayoutUtil.formatNumber(finalCount.toString())} ${requireContext().getString(R.string.project_unseen_massages)}"
                    binding.unreadBadge.typeface = Fonts.bold()
                    binding.unreadBadge.visible()
                }
            }
        }

    }

    /**
     * A message counts as seen when the current user sent it or has seen it.
     */
    private fun isSeen(m: Message) = (m.senderId == ActorSDKMessenger.myUid() || m.isSeenByMe)

    /**
     * Changes are ignored while the fragment is not visible; onResume recounts anyway.
     */
    private val messageListListener = DisplayList.AndroidChangeListener<Message> {
        if (isVisible)
            bindUnreadBadge()
    }

    /**
     * A count of 0 hides the section; 3 shows "3" followed by the project_files string.
     */
    internal fun bindAttachmentCounter(size: Int) {
        if (size == 0) binding.attachmentContainer.gone()
        else {
            binding.attachmentContainer.visible()
            binding.attachCounter.text =
                LayoutUtil.formatNumber("$size ${binding.root.context.resources.getString(R.string.project_files)}")
        }
    }

    /**
     * Duplicates only after the user confirms.
     */
    private fun duplicate() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.project_alert_duplicate_task))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_yes) { _, _ ->
                startDuplication()
            }
            .show()
    }

    /**
     * The copy carries the model, stored tags, group name and custom-field schema. Its sort key
     * comes from JavaUtil.getSortKeyMin(0), and the toast follows the addTask call.
     */
    private fun startDuplication() {
        val newTask = Task.create(
            model,
            tags, groupVM.name.get(),
            module.getCustomFields(peer)
        )
        newTask._sort_key = JavaUtil.getSortKeyMin(0)
        module.addTask(peer, newTask)
        toast(R.string.project_alert_task_duplicated)
    }

    /**
     * After confirmation the task is marked pending, its message is deleted by taskId, and the
     * screen closes.
     */
    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.project_alert_delete_task))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                module.updateTaskPending(peer, taskId!!, true)
                module.deleteMessages(peer, longArrayOf(taskId!!))
                finishActivity()
            }
            .show()
    }

    /**
     * This activity is finished after starting the editor, so it is not left below it.
     */
    private fun openEditor() {
        startActivity(
            ProjectIntents.editTask(
                requireActivity(),
                taskId!!
            )
        )
        finishActivity()
    }

    //region update
    private fun update() {
        // Tags are sent only when the adapter holds at least one; otherwise null is sent.
        val tagsList = if (tagsAdapter != null && (tagsAdapter as TaskTagAdapter).tagCount > 0) (
                tagsAdapter as TaskTagAdapter).items else null
        execute(
            module.updateTask(
                peer,
                model, tagsList,
                groupVM.name.get(), module.getCustomFields(peer)
            )
        )
    } //endregion

    //region archive
    private fun toggleArchive(){
        // Marks the task pending first, then archives or unarchives its message by randomId
        // depending on the current state, and closes the screen.
        module.updateTaskPending(peer, model.randomId, true)
        if (model.isArchived) ActorSDKMessenger.messenger().unarchiveMessages(peer, longArrayOf(model.randomId))
        else ActorSDKMessenger.messenger().archiveMessages(peer, longArrayOf(model.randomId))

        finishActivity()
    } //endregion

    override fun onResume() {
        super.onResume()
        // message_id_to_scroll is used once: it is reset to 0 before opening the chat so later
        // resumes do not reopen it.
        val mesId = activity?.intent?.getLongExtra("message_id_to_scroll", 0L) ?: 0L
        if (mesId != 0L) {
            activity?.intent?.putExtra("message_id_to_scroll", 0)
            openChat(mesId)
        }

        // Re-adds the listener removed in onPause or openChat, then recounts the badge and marks
        // unread service messages seen.
        messageDisplayList?.addAndroidListener(messageListListener)
        bindUnreadBadge(true)
    }

    override fun onPause() {
        super.onPause()
        messageDisplayList?.removeAndroidListener(messageListListener)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Skipped until the task has loaded; onViewCreated calls invalidateOptionsMenu once it
        // has.
        if (isVisible && ::model.isInitialized) {
            inflater.inflate(R.menu.task_frag_read_only_menu, menu)
            val changeStatus = groupVM?.isCanEditAdmins?.get() == true
            val showControl = model.sender_user_id == ActorSDKMessenger.myUid()
            val removed = model.pending == 1
            val showEdit = canEdit && (showControl || changeStatus)
            // Archive is offered only to admins and never for a pending task; its title follows
            // the current archive state.
            menu.findItem(R.id.archive).also { archiveItem ->
                archiveItem.isVisible = !removed && changeStatus
                if (model.isArchived) archiveItem.setTitle(R.string.unarchive)
                else archiveItem.setTitle(R.string.archive)
            }
            // Duplicate needs a task that is neither pending nor archived, and an admin, or a
            // non-guest in a group that lets members create tasks.
            menu.findItem(R.id.duplicate).isVisible =
                !removed && !model.isArchived && (changeStatus ||( !groupVM.isGuest.get() && module.getMembersCanCreateTask(
                    peer
                )))
            menu.findItem(R.id.edit).isVisible = canEdit && !model.isArchived
            // Delete needs canEdit plus being the sender or an admin; forward's visibility is left
            // as the menu resource sets it.
            menu.findItem(R.id.delete).isVisible = showEdit
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every handled item returns true; other items go to the superclass.
        when (item.itemId) {
            R.id.archive -> toggleArchive()
            R.id.edit -> openEditor()
            R.id.delete -> delete()
            R.id.duplicate -> duplicate()
            R.id.forward -> forwardTask()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun forwardTask() {
        // The local model shadows the field: it is the task's message, looked up by randomId, and
        // nothing happens when it is not found.
        val model = ActorSDKMessenger.messenger().getConversationEngine(peer).getValue(model.randomId)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            model?.forwardTask(requireActivity()) { forwardedPeer, lastTask ->
                requireActivity().run {
                    // The target chat opens with clear-top when the task went to another chat;
                    // when lastTask is true it also carries an info text naming that chat.
                    startActivity(
                        MainIntents.openChat(this, forwardedPeer) { i, _, _ ->
                            if (lastTask) {
                                i.putExtra(
                                    KEY_EXTRA_SHOW_INFO, getString(
                                        R.string.project_alert_forward_task,
                                        getPeerTitle(forwardedPeer)
                                    )
                                )
                                i.putExtra(KEY_EXTRA_CLEAR_TOP, true)
                            }

                            if (forwardedPeer.peerId != peer.peerId) {
                                i.putExtra(KEY_EXTRA_CLEAR_TOP, true)
                            }
                        })
                    // When forwarding to another chat, this screen closes; forwarding into the
                    // same chat keeps it open.
                    if (forwardedPeer.peerId != peer.peerId) {
                        finish()
                    }
                }
            }
        }
    }
}
