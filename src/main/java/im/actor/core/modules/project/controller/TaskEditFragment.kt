/*
 * Editor for one project task, which is new when PARAM_2 is absent and loaded otherwise; it is
 * built on the form module's entry editor. onCreate reads the project's special fields and both
 * ids. onViewCreated shows only the enabled fields, then loads the task in a coroutine and binds
 * lists, members, tags, status, checklist, custom fields and attachments. Picker dialogs report
 * back through the picker interfaces, onDatePicked and the internal bind functions. save either
 * builds a new Task or writes into the loaded model.
 */
package im.actor.core.modules.project.controller

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager
import im.actor.core.entity.ContentType
import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.controller.BaseEntryEditorFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.entity.Task
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.view.adapter.TaskChecklistAdapter
import im.actor.core.modules.project.view.adapter.TaskTagAdapter
import im.actor.core.modules.project.view.entity.ChecklistVM
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.util.JavaUtil
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.attach.AttachFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter
import im.actor.sdk.databinding.ProjectTaskEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.picker.PickGroupMembersFragment
import im.actor.sdk.util.view.adapter.SelectableUsersAdapter
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Creates a task in the list under PARAM_1, or edits the task under PARAM_2. The fields that the
 * project switched on in its special fields are shown, and its custom fields as form elements that
 * the form module's entry editor fills; the task is saved from the menu.
 */
class TaskEditFragment :
    BaseEntryEditorFragment<ProjectTaskEditFragmentBinding>(true),
    OnTagPicked, OnMemberPicked {

    private val projectModule: ProjectModule = ActorSDKMessenger.messenger().projectModule

    /**
     * A value of 0 means a new task, since getLongExtra returns 0 when PARAM_2 is absent. The
     * value is set in onCreate before any use, which is why onViewCreated can use !!.
     */
    internal var taskId: Long? = null
    internal var model: TaskModel? = null
    /**
     * Starts as PARAM_1 and is replaced by the loaded task's own list. save stores whatever value
     * it holds last.
     */
    internal var listId: Long = 0L
    internal var taskLists: List<TaskListModel>? = null

    /**
     * Keys such as "dueDate" or "checklist" decide which containers are shown. They also decide
     * whether save reads a value from the screen or keeps the old one.
     */
    private var supportedSpecialFields: List<String> = emptyList()
    private var tagsAdapter: TaskTagAdapter? = null
    private var checklistAdapter: TaskChecklistAdapter? = null
    /**
     * A new task starts as NOT_STARTED with no accepted flag. bindStatus replaces both values.
     */
    private var status: Int = TaskStatus.NOT_STARTED.value
    private var accepted: Boolean? = null
    /**
     * Null means the task has no such date. pickDate then offers 0 as the starting value.
     */
    private var startDate: Long? = null
    private var dueDate: Long? = null
    /**
     * Which of the task's dates the date picker gives, or null when it gives a custom field's.
     */
    private var pickingDueDate: Boolean? = null
    /**
     * Holds the form elements built from the project's custom fields. save exports them back as
     * JSON.
     */
    private var customFields: List<BaseFormElement<*>> = emptyList()
    /**
     * Holds the assignee user ids. They come from the task's member_user_ids and are replaced by
     * every pick or removal.
     */
    private var members: List<Int> = emptyList()

    init {
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportedSpecialFields = projectModule.getSpecialFields(peer)
        taskId = requireActivity().intent.getLongExtra("PARAM_2", 0L)
        listId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProjectTaskEditFragmentBinding =
        ProjectTaskEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress listener is attached here, before the async load. When bindModel later sets
        // the seek bar, the percent label updates as well.
        bindSpecialFields()

        binding.projectStatusBT.setOnClickListener { pickStatus() }
        binding.emptyTag.setOnClickListener { pickTags() }
        binding.emptyStartDate.setOnClickListener { pickDate(false) }
        binding.startDate.setOnClickListener { pickDate(false) }
        binding.emptyDueDate.setOnClickListener { pickDate(true) }
        binding.dueDate.setOnClickListener { pickDate(true) }
        binding.emptyMembers.setOnClickListener { pickMembers() }

        // The order of steps matters. The model must load first, because bindModel sets listId and
        // members before bindTaskLists and bindMembers read them. bindCheckList and
        // bindCustomFields also read model. A nonzero id that finds no task closes the screen.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (taskId != 0L) {
                model = projectModule.getTask(peer, taskId!!)
                if (model == null) {
                    finishActivity()
                    return@launch
                }
                bindModel(model!!)
            }
            bindTaskLists()
            bindMembers()
            bindTagsAndStatus()
            bindCheckList(model?.checklist)
            bindCustomFields()
            bindAttachment()
        }
    }

    /**
     * A task's files are those sent in its chat: they are listed with their count, and the empty
     * text and the add mark open the attach sheet, which sends a file there. A new task has none.
     */
    private fun bindAttachment() {
        // A new task has no chat yet to hold files, so the whole attachment section is hidden.
        if (taskId == 0L) return binding.attachmentContainer.gone()
        childFragmentManager.beginTransaction().replace(R.id.attachFragmentContainer, AttachFragment.create(peer, taskId)).commit()
        // The empty text and the add mark share one listener, which opens the sheet only if the
        // AttachFragment was found under its container id.
        val pick = View.OnClickListener { findAttachFragment()?.show() }
        binding.emptyAttach.setOnClickListener(pick)
        binding.addAttach.setOnClickListener(pick)
        val adapter = AttachmentAdapter(peer, "im.actor.sdk.controllers.media.controller.LIST_VIEW_HOLDER_IN_TASK")
        binding.attachment.adapter = adapter
        // The factory is needed because the view model takes the peer and a filter as constructor
        // arguments. The filter limits documents to this task id and the attachable content types.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = NonLazyDefaultDocumentViewModel(peer,
                NonLazyDefaultDocumentLocalFilterModel(taskId, ContentType.getAttachableTypes().toList())) as T
        })[NonLazyDefaultDocumentViewModel::class.java]
        // The list and the count are collected in separate coroutines, so each updates on its own.
        // Both end with the view's lifecycle.
        viewLifecycleOwner.lifecycleScope.launch { observeAttachments(viewModel, adapter) }
        viewLifecycleOwner.lifecycleScope.launch { observeAttachmentCount(viewModel) }
    }

    private fun findAttachFragment() = childFragmentManager.findFragmentById(R.id.attachFragmentContainer) as? AttachFragment

    /**
     * The project's custom fields with the task's values, filled as a form entry is.
     */
    private fun bindCustomFields() {
        // The project's field definitions are merged with the task's stored values, which are null
        // for a new task, before the elements are extracted.
        customFields = FormBuilder.extractElementFromJson(
            im.actor.core.modules.form.util.Formatter.mergeJson(projectModule.getCustomFields(peer), model?.custom_fields)
        )
        // The editing flag comes from groupVM.isCanEditAdmins. The following argument is true only
        // when an existing task was loaded.
        builder = FormBuilder.buildFromJson(context, binding.collection, customFields, groupVM.isCanEditAdmins.get(),
            model != null, null, null, false, null)
        builder.peer = peer
        builder.fragment = this
        // The builder's pickers report to this fragment. Its custom date picks reach onDatePicked
        // with pickingDueDate null and are passed to super.
        builder.pickListener = this
        if (customFields.isEmpty()) {
            binding.collection.gone()
            binding.collectionDivider.gone()
        }
    }

    private fun bindModel(task: TaskModel) {
        // Replacing listId here lets bindTaskLists preselect the task's current list in the
        // spinner.
        listId = task.listId
        binding.titleET.setText(task.title)
        binding.description.setText(task.description)
        startDate = task.start_date
        dueDate = task.due_date
        startDate?.let { binding.startDate.setDate(it); binding.startDate.visible() }
        dueDate?.let { binding.dueDate.setDate(it); binding.dueDate.visible() }
        task.estimated_time?.let { binding.estimatedTime.setText(it.toString()) }
        task.spent_time?.let { binding.spentTime.setText(it.toString()) }
        task.weight?.let { binding.weight.setText(it.toString()) }
        task.budget?.let { binding.budget.setText(it.toString()) }
        task.progress?.let { binding.progress.progress = it }
        // Splits on ", ", the same separator save joins with, and drops parts that are not
        // numbers. For example, "12, 7, x" gives [12, 7], and null gives an empty list.
        members = task.member_user_ids?.split(", ")?.mapNotNull { it.toIntOrNull() } ?: emptyList()
    }

    /**
     * The assignees, as chips that remove on their mark; the plus chip, or the empty row, picks
     * among the project's members.
     */
    private fun bindMembers() {
        // The empty row is shown only when there are no assignees.
        binding.emptyMembers.visibility = if (members.isEmpty()) View.VISIBLE else View.GONE
        binding.members.layoutManager = FlexboxLayoutManager(requireContext())
        binding.members.adapter = SelectableUsersAdapter(members.map { ActorSDKMessenger.users()[it] }.toMutableList(),
            object : SelectableUsersAdapter.SelectableUserEvents {
                // Removing an assignee builds a new list without that id and rebinds through
                // onPicked, the same path a picker result takes.
                override fun onRemoveClick(userVM: UserVM) = onPicked(members - userVM.id)
                override fun addMember() = pickMembers()
                override fun onAvatarClick(userVM: UserVM) {}
            }, true, true)
    }

    private fun pickMembers() {
        // The current ids go to the picker as a new ArrayList.
        PickGroupMembersFragment.create(peer.peerId, ArrayList(members)).show(childFragmentManager, "MemberPicker")
    }

    override fun onPicked(selectedUser: List<Int>?) {
        // A null result clears all assignees.
        members = selectedUser ?: emptyList()
        bindMembers()
    }

    private suspend fun bindTaskLists() {
        // When there are no lists, the selector is hidden and listId keeps the value from PARAM_1
        // or from the task.
        val lists = projectModule.getAllTaskList(peer, false)
        taskLists = lists
        if (lists.isEmpty()) {
            binding.listSelectorContainer.gone()
            return
        }
        binding.listSelectorSP.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, lists.map { it.title })
        binding.listSelectorSP.onItemSelectedListener = TaskListSpinnerListener(this)
        // Entries are matched by randomId. When nothing matches, setSelection is not called and
        // the spinner stays at its default position.
        val index = lists.indexOfFirst { it.randomId == listId }
        if (index >= 0) binding.listSelectorSP.setSelection(index)
    }

    private fun bindSpecialFields() {
        // A container is visible only when its key is in supportedSpecialFields. Otherwise it is
        // gone.
        fun show(field: String, container: View) = if (supportedSpecialFields.contains(field)) container.visible() else container.gone()
        show("startDate", binding.startDateContainer)
        show("dueDate", binding.dueDateContainer)
        show("estimatedTime", binding.estimatedTimeContainer)
        show("spentTime", binding.spentTimeContainer)
        show("weight", binding.weightContainer)
        show("budget", binding.budgetContainer)
        show("progress", binding.progressContainer)
        show("checklist", binding.checklistContainer)
        binding.progress.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                // The text handed to formatNumber is "%" followed by the value, so 40 gives "%40".
                binding.progressPercent.text = LayoutUtil.formatNumber("%$progress")
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
        })
    }

    internal fun bindTag(tagList: List<TagModel>?) {
        // A null tag list gives an empty adapter. The adapter's items are what pickTags preselects
        // and what save sends.
        tagsAdapter = TaskTagAdapter((tagList ?: emptyList()).toMutableList(), object : TaskTagAdapter.TagsEvents {
            override fun addTag(selectedTag: MutableList<TagModel>) {
                pickTags()
            }
        }, true)
        binding.tags.layoutManager = FlexboxLayoutManager(requireContext())
        binding.tags.adapter = tagsAdapter
    }

    override fun onTagPicked(tags: List<TagModel>?) {
        bindTag(tags)
    }

    /**
     * Stores status and accepted for pickStatus and save. The button icon depends on both values,
     * but its title depends only on the status.
     */
    internal fun bindStatus(statusId: Int, isAccepted: Boolean?) {
        status = statusId
        accepted = isAccepted
        val taskStatus = TaskStatus.parse(statusId)
        binding.projectStatusBT.text = Formatter.getTaskStatusTitle(taskStatus)
        binding.projectStatusBT.setCompoundDrawablesWithIntrinsicBounds(Formatter.getTaskStatusIcon(taskStatus, isAccepted), 0, 0, 0)
    }

    private fun pickStatus() {
        val args = Bundle()
        args.putInt(TaskPickStatusFragment.SELECTED_STATUS_ID, status)
        args.putInt(TaskPickStatusFragment.PEER_ID, peer.peerId)
        // IS_ACCEPTED is left out of the bundle while accepted is null.
        accepted?.let { args.putBoolean(TaskPickStatusFragment.IS_ACCEPTED, it) }
        TaskPickStatusFragment().apply { arguments = args }.show(childFragmentManager, "StatusPicker")
    }

    private fun pickTags() {
        val args = Bundle()
        args.putLong("peerId", peer.uniqueId)
        args.putBoolean("isAdmin", groupVM.isCanEditAdmins.get())
        // Before bindTag has created an adapter, this sends an empty array.
        args.putLongArray("selectedTagIds", tagsAdapter?.items?.map { it.randomId }?.toLongArray() ?: LongArray(0))
        TaskPickTagFragment().apply { arguments = args }.show(childFragmentManager, "TagPicker")
    }

    private fun pickDate(due: Boolean) {
        // Records which task date the picker fills. The picker opens at 0 when that date is unset.
        pickingDueDate = due
        val date = (if (due) dueDate else startDate) ?: 0L
        DatePickerFragment.create(date, true).show(childFragmentManager, "DatePicker")
    }

    override fun onDatePicked(dateInMillis: Long) {
        // A null flag means the date belongs to a custom field, so it goes to super. The flag is
        // cleared after use, so a later custom-field pick does not land on a task date.
        val due = pickingDueDate ?: return super.onDatePicked(dateInMillis)
        pickingDueDate = null
        if (due) {
            dueDate = dateInMillis
            binding.dueDate.setDate(dateInMillis)
            binding.dueDate.visible()
        } else {
            startDate = dateInMillis
            binding.startDate.setDate(dateInMillis)
            binding.startDate.visible()
        }
    }

    override fun onDismissed() {
        // Clearing the flag here keeps a cancelled task-date pick from capturing the next
        // custom-field date.
        pickingDueDate = null
    }

    private fun bindCheckList(checklist: String?) {
        // Every add, removal or check recomputes the percent label from the adapter's current
        // checklist.
        checklistAdapter = TaskChecklistAdapter(checklist, true, listener = object : TaskChecklistAdapter.TaskChecklistEvents {
            override fun onAdded(model: ChecklistVM) = updateChecklistPercent()
            override fun onRemoved(model: ChecklistVM) = updateChecklistPercent()
            override fun onChecked(model: ChecklistVM) = updateChecklistPercent()
        })
        binding.checklist.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.checklist.setAdapter(checklistAdapter, true)
        binding.checklist.setCanDragHorizontally(false)
        // This sets the initial percent for the checklist that was just loaded.
        updateChecklistPercent()

        val blue = ColorStateList.valueOf(ActorStyle.getPrimaryColor(requireContext()))
        val grey = ColorStateList.valueOf(ActorStyle.getDarkGreyColor(requireContext()))
        binding.checklistItem.addTextChangedListener(AddChecklistTextWatcher(this, blue, grey))
        // The add button starts disabled. The text watcher receives this fragment and both
        // colours.
        binding.addChecklistItem.isEnabled = false
        binding.addChecklistItem.setOnClickListener {
            val text = binding.checklistItem.text?.toString()?.trim()
            // Blank or whitespace-only text adds nothing. After an item is added, the input is
            // cleared.
            if (!text.isNullOrEmpty()) {
                checklistAdapter?.add(text)
                binding.checklistItem.setText("")
            }
        }
    }

    private fun updateChecklistPercent() {
        binding.checkListPercent.text = LayoutUtil.formatNumber("%${Formatter.getChecklistProgress(checklistAdapter?.checklist)}")
    }

    internal fun setUpAttachmentCounter(count: Int) {
        // A count of 0 shows the empty prompt and leaves the counter blank. A count of 3 formats
        // "3 " followed by the project_files text.
        binding.emptyAttach.visibility = if (count == 0) View.VISIBLE else View.GONE
        binding.attachCounter.text = if (count == 0) "" else LayoutUtil.formatNumber("$count ${getString(R.string.project_files)}")
    }

    /**
     * An open attach sheet closes first.
     */
    fun onBackPressed(): Boolean = findAttachFragment()?.onBackPressed() == true

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.delete).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A task needs a title. The fields that are not shown keep the values the task had.
     */
    private fun save() {
        // save stops here when the title fails validation with entity_req_title.
        if (!validate(binding.titleET, R.string.entity_req_title)) return
        val tags = tagsAdapter?.items
        val old = model
        val title = binding.titleET.text.toString().trim()
        val description = binding.description.text?.toString()?.trim()?.ifEmpty { null }
        // Shown fields take the trimmed screen text, with blank turned into null. Hidden fields
        // keep the old value as text, which is null for a new task. For example, with weight
        // hidden and an old value of 2.5, this gives "2.5" and then 2.5.
        fun number(field: String, text: CharSequence?, old: Number?): String? =
            if (supportedSpecialFields.contains(field)) text?.toString()?.trim()?.ifEmpty { null } else old?.toString()
        val estimated = number("estimatedTime", binding.estimatedTime.text, old?.estimated_time)?.toIntOrNull()
        val spent = number("spentTime", binding.spentTime.text, old?.spent_time)?.toIntOrNull()
        val weight = number("weight", binding.weight.text, old?.weight)?.toDoubleOrNull()
        // The budget text only decides whether a value exists. The stored number comes from
        // binding.budget.value as a Long.
        val budget = number("budget", binding.budget.text, old?.budget)?.let { binding.budget.value.toLong() }
        val progress = if (supportedSpecialFields.contains("progress")) binding.progress.progress else old?.progress
        val checklist = if (supportedSpecialFields.contains("checklist")) checklistAdapter?.checklist else old?.checklist
        // This is null when the project has no custom fields. On update, a null keeps the task's
        // old custom_fields.
        val customValues = FormBuilder.exportToJson(customFields, true).toString().takeIf { customFields.isNotEmpty() }

        if (old == null) {
            // A new task gets null instead of empty arrays for members and tags. Its sort key
            // comes from JavaUtil.getSortKey(0L).
            val task = Task(
                title, description, TaskStatus.parse(status), listId, members.toIntArray().takeIf { it.isNotEmpty() },
                tags?.takeIf { it.isNotEmpty() }?.map { it.randomId }?.toLongArray(),
                JavaUtil.getSortKey(0L), accepted, null, startDate, dueDate, weight, budget,
                estimated, spent, progress, checklist, customValues
            )
            projectModule.addTask(peer, task)
        } else {
            old.title = title
            old.description = description
            old.status = status
            old.accepted = accepted
            old.listId = listId
            // Members are joined with ", " to match the parsing in bindModel. No members gives
            // null rather than "".
            old.member_user_ids = members.joinToString(", ").ifEmpty { null }
            old.start_date = startDate
            old.due_date = dueDate
            old.estimated_time = estimated
            old.spent_time = spent
            old.weight = weight
            old.budget = budget
            old.progress = progress
            old.checklist = checklist
            old.custom_fields = customValues ?: old.custom_fields
            // Besides the task, updateTask receives the tag list, the group's name and the
            // project's custom field definitions.
            execute(projectModule.updateTask(peer, old, tags, groupVM.name.get(), projectModule.getCustomFields(peer)))
        }
        finishActivity()
    }
}
