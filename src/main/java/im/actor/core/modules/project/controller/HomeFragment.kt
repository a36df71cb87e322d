package im.actor.core.modules.project.controller

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.woxthebox.draglistview.BoardView
import com.woxthebox.draglistview.ColumnProperties
import com.woxthebox.draglistview.DragItem

import im.actor.core.api.ApiBoolValue
import im.actor.core.api.ApiMapValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.controller.dialogs.AssigneePicker
import im.actor.core.modules.project.controller.dialogs.DateRangePicker
import im.actor.core.modules.project.controller.dialogs.StatusPicker
import im.actor.core.modules.project.controller.dialogs.TagPicker
import im.actor.core.modules.project.entity.TaskList
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.adapter.ItemAdapter
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.util.JavaUtil
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.databinding.ProjectBoardListHeaderBinding
import im.actor.sdk.databinding.ProjectHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.tour.Tour
import im.actor.sdk.util.visible
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.core.utils.bindExtendedFab
import im.actor.sdk.view.emoji.keyboard.KeyboardStatusListener
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment : EntityFragment<ProjectModule, ProjectHomeFragmentBinding>(ActorSDKMessenger.messenger().projectModule, false),
    DisplayList.Listener, OnDatePickerJobDone {
    companion object {
        /**
         * randomId of the synthetic column created in onListsChanged for tasks without a list.
         */
        const val ORPHAN_RANDOM_ID: Long = 1
        const val SHOW_SIMPLE_CARD_RECOMMENDER_THRESHOLD = 100
    }

    init {
        // Keeps bindings alive across pause. They are released in onDestroyView.
        setUnbindOnPause(false)
    }

    private var isProgressPreferred: Boolean = false
    private var isSupportChecklist: Boolean = false
    private var isSupportDueDate: Boolean = false
    private var isSupportProgress: Boolean = false

    private var emojiKeyboard: EmojiKeyboard? = null

    internal var isArchive = false

    private var columnCount = 0

    private var isFirstTime = true

    internal lateinit var projectViewModel: ProjectViewModel

    private var displayList: DisplayList<Message>? = null

    //filter
    private lateinit var projectFilters: ProjectModule.ProjectFilter
    private var unreadSet: Set<Long> = emptySet()
    private var isImageHidden = false
    private var isShowSimpleCard = false

    private lateinit var taskListModelLiveData: LiveData<List<TaskListModel>>
    private lateinit var taskListModelArchiveLiveData: LiveData<List<TaskListModel>>
    private lateinit var orphanTaskModelLiveData: LiveData<List<TaskModel>>
    private lateinit var orphanTaskModelArchiveLiveData: LiveData<List<TaskModel>>

    private var currentDatePickerCallback: OnDatePickerJobDone? = null
    private var memberCanCreateTask = true
    // Check if fabBeCanShow when open new controller or edit task
    private var fabCanBeShown = true
    private var hasOrphanList = false
    private val listTasksLives = ArrayList<LiveData<List<TaskModel>>>()
    private var isResumeBound = false

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        val specialFields = module.getSpecialFields(peer)
        isSupportChecklist = specialFields.contains("checklist")
        isSupportProgress = specialFields.contains("progress")
        // Percent display is chosen explicitly by the flag, or implied when progress is supported
        // without checklists.
        isProgressPreferred = specialFields.contains("preferedPercent") || (isSupportProgress && !isSupportChecklist)
        isSupportDueDate = specialFields.contains("dueDate")
        memberCanCreateTask = module.getMembersCanCreateTask(peer)
        val preference = ActorSDKMessenger.messenger().preferences
        isImageHidden =
            preference.getBool("project_settings_no_image_#peerId_android".replace("#peerId", peer.peerId.toString()), false)
        isShowSimpleCard = module.getShowSimpleCard(peer)
        projectFilters =
            module.getTempProjectsFilters().firstOrNull { it.projectPeerId == peer.peerId }
                ?: ProjectModule.ProjectFilter(peer.peerId)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : ProjectHomeFragmentBinding {
        return ProjectHomeFragmentBinding.inflate(layoutInflater, container, false)
    }

    private fun init() {
        binding.emptyPanel.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                if (Brand.isOfficial) R.drawable.ic_logo_empty_project else R.drawable.ic_logo_project
            )
        )
        bind(groupVM.ext) { value: ApiMapValue? ->
            if (value != null) {
                // A missing key or a non-boolean value counts as allowed.
                val p: Boolean = value.items
                    .firstOrNull { it.key == "meta-project-member-can-create-task" }
                    ?.value
                    ?.let { (it as? ApiBoolValue)?.value() }
                    ?: true
                // Only update the fab if the permission "memberCanCreateTask" changed.
                // Whether it is shown also depends on fabCanBeShown.
                if (p != memberCanCreateTask) {
                    memberCanCreateTask = p
                    if (fabBeCanShown) binding.projectAddItemFAB.show() else binding.projectAddItemFAB.hide()
                }
            }
        }
        projectViewModel = ViewModelProvider(this)[ProjectViewModel::class.java]

        binding.projectAddListTV.typeface = Fonts.bold()
        binding.projectStreamTV.typeface = Fonts.bold()
        if (groupVM.getIsCanEditAdmins().get() && !groupVM.getIsGuest().get()) {
            binding.projectStreamTV.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            binding.projectAddListTV.visible()
        } else {
            binding.projectAddListTV.gone()
            binding.projectStreamTV.gravity = Gravity.CENTER
        }
        binding.projectStreamTV.setOnClickListener {
            startActivity(ProjectIntents.openProjectChat(requireActivity()))
        }
        binding.projectAddListTV.setOnClickListener {
            showCreateListView()
        }
        binding.projectCancelNewListIV.setOnClickListener {
            dismissCreateListView()
        }
        binding.projectSubmitNewListIV.setOnClickListener {
            if (!validate(binding.projectTitleNewListET, R.string.entity_req_title)) {
                return@setOnClickListener
            }
            if (GlobalUtils.isConnecting()) {
                toast(R.string.error_connection)
                return@setOnClickListener
            }
            val title = binding.projectTitleNewListET.text.toString()
            module.addTaskList(peer, TaskList(title, JavaUtil.getSortKey(0)))
            dismissCreateListView()
        }
        emojiKeyboard = EmojiKeyboard(requireActivity(), binding.projectTitleNewListET, false)
        emojiKeyboard?.setKeyboardStatusListener(object : KeyboardStatusListener {
            override fun onDismiss() {
                binding.projectEmojiNewListIV.setImageResource(R.drawable.ic_emoji)
            }

            override fun onShow() {
                binding.projectEmojiNewListIV.setImageResource(R.drawable.ic_keyboard)
            }
        })
        binding.projectEmojiNewListIV.setOnClickListener {
            emojiKeyboard?.toggle()
        }

        // Add new task
        binding.projectAddItemFAB.setTypeface(Fonts.medium())
        binding.projectAddItemFAB.setOnClickListener {
            // Guards against a focused column that no longer exists after the board was rebuilt.
            if (binding.boardView.focusedColumn < binding.boardView.columnCount) {
                var model = binding.boardView.getHeaderView(binding.boardView.focusedColumn).tag as TaskListModel
                // New tasks cannot be created in the orphan column, so the column before it is
                // used. The FAB is hidden when the orphan column is the only one, so index -1 is
                // not reached from here.
                if (model.randomId != ORPHAN_RANDOM_ID) {
                    startActivity(ProjectIntents.newTask(requireActivity(), model.randomId))
                } else {
                    model = binding.boardView.getHeaderView(binding.boardView.focusedColumn - 1).tag as TaskListModel
                    startActivity(ProjectIntents.newTask(requireActivity(), model.randomId))
                }
            }
        }

        binding.boardView.setBoardEdge(Screen.dp(32f))
        binding.boardView.setColumnSpacing(Screen.dp(16f))
        binding.boardView.setColumnWidth(Screen.getWidth() - Screen.dp(80f))
        binding.boardView.setSnapToColumnsWhenScrolling(true)
        binding.boardView.setSnapToColumnWhenDragging(true)
        binding.boardView.setSnapDragItemToTouch(true)
        binding.boardView.setCustomColumnDragItem(MyColumnDragItem(requireActivity()))

        binding.boardView.setSnapToColumnInLandscape(false)
        binding.boardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER)
        binding.boardView.setBoardListener(object : BoardView.BoardListener {
            override fun onItemDragStarted(column: Int, row: Int) {}

            override fun onItemDragEnded(fromColumn: Int, fromRow: Int, toColumn: Int, toRow: Int) {
                // A -1 column or row means there was no drop target. Dropping back on the same
                // cell is not a move, so nothing is persisted.
                if (toColumn == -1 || toRow == -1 || (fromColumn == toColumn && fromRow == toRow)) {
                    return
                }
                val toList = binding.boardView.getHeaderView(toColumn).tag as TaskListModel
                val adapter = binding.boardView.getAdapter(toColumn) as ItemAdapter
                if (adapter.itemCount == 0) {
                    return
                }
                // The board has already moved the item when this runs, so the task and its
                // neighbours are read from the destination adapter at toRow.
                val task = adapter.getItem(toRow)
                val previousTask = if (toRow > 0) {
                    adapter.getItem(toRow - 1)
                } else {
                    null
                }
                val nextTask = if (toRow < adapter.itemCount - 1) {
                    adapter.getItem(toRow + 1)
                } else {
                    null
                }
                // Midpoint between the neighbours' keys. The column shows the highest key first, so
                // with no previous task the upper bound is the current time, and with no next task
                // the lower bound is minus the current time. Example: neighbours 300 and 100 give
                // 200. A task dropped alone in a column gets (now - now) / 2 = 0.
                val newSortKey = ((previousTask?.sort_key ?: Date().time)
                    + (nextTask?.sort_key ?: (-Date().time))) / 2
                // Persists only when the list or the key actually changed. An in-place drop that
                // produces the same key sends no update.
                if (task.listId != toList.randomId || task.sort_key != newSortKey) {
                    task.listId = toList.randomId
                    task.sort_key = newSortKey
                    lifecycleScope.launch(Dispatchers.Main) {
                        ItemDragEndedCoroutine(task, this@HomeFragment).run()
                    }
                }
            }

            override fun onFocusedColumnChanged(oldColumn: Int, newColumn: Int) {}

            override fun onColumnDragStarted(position: Int) {}

            override fun onColumnDragChangedPosition(oldPosition: Int, newPosition: Int) {
            }

            override fun onItemChangedColumn(oldColumn: Int, newColumn: Int) {}

            override fun onItemChangedPosition(
                oldColumn: Int,
                oldRow: Int,
                newColumn: Int,
                newRow: Int
            ) {
            }

            override fun onColumnDragEnded(fromPosition: Int, toPosition: Int) {
                if (fromPosition == toPosition) {
                    return
                }
                var listAfter: TaskListModel? = null
                val list = binding.boardView.getHeaderView(toPosition).tag as TaskListModel

                // A pending list can't be reordered yet, so restore the board
                if (list.isPending) {
                    bindBoardViewData()
                    return
                }

                var listBefore: TaskListModel? = if (toPosition > 0) binding.boardView
                    .getHeaderView(toPosition - 1).tag as TaskListModel else null
                if (toPosition < binding.boardView.columnCount - 1) {
                    listAfter =
                        binding.boardView.getHeaderView(toPosition + 1).tag as TaskListModel
                }
                // The orphan column is always the last column, so a list ending up right after it
                // was dropped past the end. If it came from the slot just before the orphan, the
                // move swapped it with the orphan only, so the board is restored. Otherwise it is
                // keyed against the list before the orphan, and the end bound is used.
                if (listBefore != null && listBefore.randomId == ORPHAN_RANDOM_ID) {
                    if (fromPosition == toPosition - 1) {
                        bindBoardViewData()
                        return
                    }
                    listBefore = if (toPosition - 1 > 0) binding.boardView
                        .getHeaderView(toPosition - 2)
                        .tag as TaskListModel else null
                    listAfter = null
                } else if (listAfter != null && listAfter.randomId == ORPHAN_RANDOM_ID) {
                    listAfter = null
                }
                // Missing neighbours fall back to 0 and the current time, swapped in RTL because
                // the column order is reversed there (see bindBoardViewData). Example in LTR:
                // dropped first with the next list at 1000, the key is (0 + 1000) / 2 = 500.
                val sortKey1: Long = listBefore?.sortKey
                    ?: (if (LayoutUtil.isRTL) Date().time else 0)
                val sortKey2:Long =       if (listAfter != null) listAfter.sortKey else{
                     if (LayoutUtil.isRTL) 0L else Date().time
            }
                // Integer midpoint. Adjacent keys such as 10 and 11 give 10.
                val newSortKey: Long = (sortKey1 + sortKey2) / 2
                if (list.sortKey != newSortKey) {
                    list.sortKey = newSortKey
                    module.updateTaskList(peer, list)
                }

            }

        })
        binding.boardView.setBoardCallback(object : BoardView.BoardCallback {
            override fun canDragItemAtPosition(column: Int, dragPosition: Int): Boolean {
                val item = (binding.boardView.getAdapter(column) as ItemAdapter).getItem(dragPosition)
                // Pending tasks and tasks shown while offline never start a drag.
                if (item.pending == 1 || GlobalUtils.isConnecting()) {
                    return false
                }
                // Admins may drag any task and guests none. Other members need reordering to be
                // open to members, must not be in archive mode, and must be the sender or one of
                // the assignees.
                if (groupVM.getIsCanEditAdmins().get()) {
                    return true
                } else if (!groupVM.getIsGuest().get()) {
                    val changeOrder = module.getJustAdminCanReorderTask(peer)
                    if (changeOrder || isArchive) {
                        return false
                    } else {
                        // member_user_ids is a single ", "-separated string of user ids. Entries
                        // that do not parse as numbers are ignored.
                        val ids = item.member_user_ids?.split(", ")
                        val id = ids?.find { it.toIntOrNull() == ActorSDKMessenger.myUid() }
                        return item.sender_user_id == ActorSDKMessenger.myUid() || id != null
                    }
                } else {
                    return false
                }
            }

            override fun canDropItemAtPosition(
                oldColumn: Int,
                oldRow: Int,
                newColumn: Int,
                newRow: Int
            ): Boolean {
                val newAdapter = binding.boardView.getAdapter(newColumn) as ItemAdapter
                val oldAdapter = binding.boardView.getAdapter(oldColumn) as ItemAdapter
                // False only when moving from a real list into the orphan column. Tasks can leave
                // the orphan column but never enter it.
                val isOldMovedOut =
                    !(!oldAdapter.isOrphanList && newAdapter.isOrphanList)
                val isEnable =
                    ActorSDKMessenger.messenger().projectModule.getMembersCanChangeTaskList(
                        peer
                    )
                // When members may not change a task's list, items may only be reordered within
                // their own column. This check applies to every user.
                return if (!isEnable) {
                    isOldMovedOut && oldColumn == newColumn
                } else {
                    isOldMovedOut
                }
            }

            override fun canDragColumnAtPosition(index: Int): Boolean {
                return true
            }

            override fun canDropColumnAtPosition(oldIndex: Int, newIndex: Int): Boolean {
                // No column may take the orphan column's slot, which keeps it last.
                return !(binding.boardView.getAdapter(newIndex) as ItemAdapter).isOrphanList
            }

        })
        if (groupVM.getIsCanEditAdmins().get()) {
            Tour.show(requireActivity(), "tour.project.settings", null)
        }
        childFragmentManager
            .beginTransaction()
            .replace(R.id.projectSearchFL, ProjectSearchFragment())
            .commit()

        if (projectFilters.filterNewChanges) {
            //update unread set
            updateUnreadSet()
        }
        taskListModelLiveData = projectViewModel.getTaskListsLive(peer, false)
        taskListModelArchiveLiveData = projectViewModel.getTaskListsLive(peer, true)
        orphanTaskModelLiveData = projectViewModel.getAllOrphanTasksLive(peer, false)
        orphanTaskModelArchiveLiveData = projectViewModel.getAllOrphanTasksLive(peer, true)
        bindBoardViewData()
        if (projectFilters.filterNewChanges) {
            //bind display list
            bindDisplayList()
        }

        autoOpen()
    }

    internal fun dismissCreateListView() {
        binding.projectTitleNewListET.text?.clear()
        binding.projectEmojiNewListIV.setImageResource(R.drawable.ic_emoji)
        showView(binding.projectStreamLL)
        hideView(binding.container)
        KeyboardHelper.setImeVisibility(binding.projectTitleNewListET, false)
        if (columnCount > 0 && !(columnCount == 1 && hasOrphanList)) {
            fabCanBeShown = true
            if (fabBeCanShown) binding.projectAddItemFAB.show()
        }
        emojiKeyboard?.onBackPressed()
    }

    private fun showCreateListView() {
        showView(binding.container);
        hideView(binding.projectStreamLL)
        binding.projectAddItemFAB.hide()
        fabCanBeShown = false
        KeyboardHelper.setImeVisibility(binding.projectTitleNewListET, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun bindBoardViewData() {
        binding.boardView.setDragEnabled(!isArchive)
        // Removes every observer before re-observing. This method runs again on archive toggles
        // and after a refused column drag, and without this step both modes would feed the board.
        taskListModelLiveData.removeObservers(viewLifecycleOwner)
        taskListModelArchiveLiveData.removeObservers(viewLifecycleOwner)
        orphanTaskModelArchiveLiveData.removeObservers(viewLifecycleOwner)
        orphanTaskModelLiveData.removeObservers(viewLifecycleOwner)

        if (isArchive) {
            taskListModelArchiveLiveData.observe(viewLifecycleOwner) {
                // The mode can flip before a pending emission arrives, so a stale mode's data is
                // dropped.
                if (!isArchive) return@observe;
                // In LTR the lists are shown in reverse of the LiveData order, and in RTL as
                // delivered. Sort-key bounds in onColumnDragEnded and the orphan key below depend
                // on this.
                if (LayoutUtil.isRTL) {
                    onListsChanged(it)
                } else {
                    onListsChanged(it.reversed())
                }
            }
        } else {
            taskListModelLiveData.observe(viewLifecycleOwner) {
                if (isArchive) return@observe;

                if (LayoutUtil.isRTL) {
                    onListsChanged(it)
                } else {
                    onListsChanged(it.reversed())
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Bindings made here are not unbound on pause (unbindOnPause is false). onDestroyView
        // releases them through BINDER.unbindAll.
        if (!isResumeBound) {
        isResumeBound = true
        bind(groupVM.getIsCanEditAdmins()) { isCanEditAdmin, valueModel ->
            lifecycleScope.launch(Dispatchers.Main) {
                ResumeVisibilityCoroutine(isCanEditAdmin, this@HomeFragment).run()
            }
            // List headers are enabled only for editors while connected, and never for the orphan
            // column.
            val isCanSortTask: Boolean = isCanEditAdmin && !GlobalUtils.isConnecting()
            for (i in 0 until columnCount) {
                val list = binding.boardView.getHeaderView(i).tag as TaskListModel
                binding.boardView.getHeaderView(i).setEnabled(isCanSortTask && list.randomId != ORPHAN_RANDOM_ID)
            }
        }

        bind(ActorSDKMessenger.messenger().globalState.isConnecting) { isConnect, valueModel ->
            val isCanSortTask: Boolean = groupVM.getIsCanEditAdmins().get() && !isConnect
            for (i in 0 until columnCount) {
                val list = binding.boardView.getHeaderView(i).tag as TaskListModel
                binding.boardView.getHeaderView(i).setEnabled(isCanSortTask && list.randomId != ORPHAN_RANDOM_ID)
            }
        }
        }

        // Special fields are read again on every resume so that changes made elsewhere take
        // effect. Adapters are redrawn only when a field that affects card display changed.
        val specialFields = module.getSpecialFields(peer)
        val p = specialFields.contains("progress")
        val c = specialFields.contains("checklist")
        val percent = specialFields.contains("preferedPercent") || (p && !c)
        val dueDate = specialFields.contains("dueDate")
        if (isProgressPreferred != percent || isSupportChecklist != c || isSupportProgress != p) {
            isProgressPreferred = percent
            isSupportChecklist = c
            isSupportProgress = p
            reload()
        }
        // Without due dates the "only expired" filter cannot apply, so it is switched off and
        // saved when support changes.
        if (isSupportDueDate != dueDate) {
            isSupportDueDate = dueDate
            if (projectFilters.onlyShowExpiredTask) {
                projectFilters.onlyShowExpiredTask = false
                saveFilters()
                onFilterChanged()
            }
        }
        val preference = ActorSDKMessenger.messenger().preferences
        val hideImage =
            preference.getBool("project_settings_no_image_#peerId_android".replace("#peerId", peer.peerId.toString()), false)
        if (isImageHidden != hideImage) {
            isImageHidden = hideImage
            reload()
        }
        // The scroll target is consumed by resetting the extra to 0, so a later resume does not
        // open the task again. parentId of the message is the task it belongs to.
        val messageId = activity?.intent?.getLongExtra("message_id_to_scroll", 0L)
        if (messageId != null) {
            if (messageId != 0L) {
                activity?.intent?.putExtra("message_id_to_scroll", 0L)
                val messagesModule = ActorSDKMessenger.messenger().moduleContext.messagesModule
                val engine = messagesModule.getConversationEngine(peer)
                val messageModel = engine.getValue(messageId)
                if (messageModel != null && activity != null) {
                    startActivity(
                        ProjectIntents.openTaskAndScroll(
                            requireActivity(),
                            messageModel.parentId.toLong(), messageModel.rid
                        )
                    )
                }
            }
        }
        activity?.invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        emojiKeyboard?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        emojiKeyboard?.release()
        emojiKeyboard = null
        BINDER.unbindAll()
        isResumeBound = false
        unbindDisplayList()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        emojiKeyboard?.onConfigurationChange()
    }

    fun onBackPressed(): Boolean {
        if (emojiKeyboard?.onBackPressed() == true) {
            return true
        }
        if (binding.container.visibility == View.VISIBLE) {
            dismissCreateListView()
            return true
        }
        return false
    }

    /**
     * The FAB may show only when no view has suppressed it, the user may create tasks (members
     * need the permission, editors always have it), and the board is not in archive mode.
     */
    internal val fabBeCanShown: Boolean
        get() {
            if (!fabCanBeShown) return false
            if (!memberCanCreateTask) {
                if (!groupVM.getIsCanEditAdmins().get()) return false
            }
            return !isArchive
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.project_help -> {
                AnalyticsEvents.Help.subsystemOpenHelp("PROJECT")
                HelpIntents.openSubSystemHelp(activity, GroupType.PROJECT)
            }

            R.id.project_settings_show_images -> {
                item.isChecked = !item.isChecked
                isImageHidden = !item.isChecked
                ActorSDKMessenger.messenger().preferences.putBool( "project_settings_no_image_#peerId_android".replace(
                    "#peerId",
                    peer.peerId.toString()
                ),isImageHidden)
                    reload()
            }

            R.id.project_settings_simple_card -> {
                item.isChecked = !item.isChecked
                isShowSimpleCard = item.isChecked
                module.setShowSimpleCard(peer, isShowSimpleCard)
                reload()
            }

            R.id.project_filter_new_change -> {
                // update filter data
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    projectFilters.filterNewChanges = true
                    //update unread set
                    updateUnreadSet(true)
                    //bind display list
                    bindDisplayList()
                } else {
                    projectFilters.filterNewChanges = false
                    //unbind display list
                    unbindDisplayList()
                }
                saveFilters()
                onFilterChanged()
            }

            R.id.project_filter_mine -> {
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    projectFilters.filteredAssignees.add(ActorSDKMessenger.myUid())
                } else {
                    projectFilters.filteredAssignees.removeAll { it == ActorSDKMessenger.myUid() }
                }
                saveFilters()
                onFilterChanged()
            }

            R.id.project_filter_only_expired -> {
                item.isChecked = !item.isChecked
                projectFilters.onlyShowExpiredTask = item.isChecked
                saveFilters()
                onFilterChanged()
            }

            R.id.project_filter_tag -> {
                val dialog = TagPicker(
                    requireContext(),
                    peer,
                    projectFilters.filteredTags
                )
                dialog.show {
                    projectFilters.filteredTags.clear()
                    projectFilters.filteredTags.addAll(dialog.checkedItems)
                    saveFilters()
                    onFilterChanged()
                }
            }

            R.id.project_filter_status -> {
                val dialog = StatusPicker(requireContext(), projectFilters.filteredStatus)
                dialog.show {
                    projectFilters.filteredStatus.clear()
                    projectFilters.filteredStatus.addAll(dialog.checkedItems)
                    saveFilters()
                    onFilterChanged()
                }
            }

            R.id.project_filter_assignee -> {
                // Given a copy, so the picker's edits reach the filters only through the confirm
                // callback.
                val dialog = AssigneePicker(requireContext(), peer, projectFilters.filteredAssignees.clone() as ArrayList<Int>)
                dialog.show {
                    projectFilters.filteredAssignees.clear()
                    projectFilters.filteredAssignees.addAll(dialog.checkedItems)
                    saveFilters()
                    onFilterChanged()
                }
            }

            R.id.project_filter_create_date -> {
                val dialog = DateRangePicker(
                    requireContext(),
                    resources.getString(R.string.project_create_date), projectFilters.filterCreateDate
                )
                dialog.setCallBack(object : OnDateRangePickerRequestPick {
                    override fun onPickFromDate() {
                        currentDatePickerCallback = dialog.createDateFromJob()
                        // 0 means no date is set yet, so the picker starts at today.
                        DatePickerFragment.create(if (dialog.from == 0L) Date().time else dialog.from, false)
                            .show(childFragmentManager, "DatePickerFragment")
                    }

                    override fun onPickUntilDate() {
                        currentDatePickerCallback = dialog.createDateUntilJob()
                        DatePickerFragment.create(if (dialog.until == 0L) Date().time else dialog.until, false)
                            .show(childFragmentManager, "DatePickerFragment")
                    }

                    override fun onDateSubmitted(from: Long, until: Long) {
                        projectFilters.filterCreateDate = Pair(from, until)
                        saveFilters()
                        onFilterChanged()
                    }
                })
                dialog.build()
                dialog.show()
            }

            R.id.project_filter_due_date -> {
                val dialog = DateRangePicker(
                    requireContext(),
                    resources.getString(R.string.project_due_date), projectFilters.filterDueDate
                )
                dialog.setCallBack(object : OnDateRangePickerRequestPick {
                    override fun onPickFromDate() {
                        currentDatePickerCallback  = dialog.dueDateFromJob()
                        DatePickerFragment.create(if (dialog.from == 0L) Date().time else dialog.from, false)
                            .show(childFragmentManager, "DatePickerFragment")
                    }

                    override fun onPickUntilDate() {
                        currentDatePickerCallback  = dialog.dueDateUntilJob()
                        DatePickerFragment.create(if (dialog.until == 0L) Date().time else dialog.until, false)
                            .show(childFragmentManager, "DatePickerFragment")
                    }

                    override fun onDateSubmitted(from: Long, until: Long) {
                        projectFilters.filterDueDate = Pair(from, until)
                        saveFilters()
                        onFilterChanged()
                    }
                })
                dialog.build()
                dialog.show()
            }

            // Resets to an empty filter and drops the stored copy. saveFilters is not called, so
            // nothing is stored for this project until a filter is set again.
            R.id.project_filter_remove -> {
                val peerId = peer.peerId
                projectFilters = ProjectModule.ProjectFilter(peerId)
                module.getTempProjectsFilters().removeAll { it.projectPeerId == peer.peerId }
                item.isVisible = false
                onFilterChanged()
            }

            R.id.project_archive -> {
                triggerArchive()
            }

        }
        return true
    }

    internal fun triggerArchive() {
        isArchive = !isArchive
        if (!isArchive) {
            if (fabBeCanShown) binding.projectAddItemFAB.show()
            showView(binding.projectStreamLL)
        } else {
            // Entering archive mode starts a history load before the board is rebound to the
            // archive sources.
            val filter = LoadFilterModel(null, true, null, null, null, false, null)
            ActorSDKMessenger.messenger().loadHistory(
                peer, filter, null, true, true,
                TriggerArchiveCallback(this, requireContext(), getString(R.string.progress_archive_data), TriggerArchiveAction(this))
            )
            binding.projectAddItemFAB.hide()
            hideView(binding.projectStreamLL)
        }
        // Lets the RTL initial scroll run again for the newly shown mode.
        isFirstTime = true
        bindBoardViewData()
        activity?.invalidateOptionsMenu()
    }

    private fun saveFilters() {
        // Keeps at most one stored filter per project.
        module.getTempProjectsFilters().removeAll { it.projectPeerId == peer.peerId }
        module.getTempProjectsFilters().add(projectFilters)
    }

    private fun onFilterChanged() {
        activity?.invalidateOptionsMenu()
        for (i in 0 until binding.boardView.columnCount) {
            (binding.boardView.getAdapter(i) as? ItemAdapter)?.projectFilters = projectFilters
        }
        reloadAdaptersAndProgress()
    }

    private fun reloadAdaptersAndProgress() {
        for (i in 0 until binding.boardView.columnCount) {
            (binding.boardView.getAdapter(i) as? ItemAdapter)?.let {
                it.reFilterTasks()
                val itemList: List<TaskModel> = it.itemList
                updateTaskCounterAndBindProgress(i, itemList)
            }
        }
    }

    private fun reload() {
        for (i in 0 until binding.boardView.columnCount) {
            val adapter = binding.boardView.getAdapter(i)
            adapter.notifyDataSetChanged()
        }
    }

    private fun isSeen(message: Message): Boolean {
        return message.senderId == ActorSDKMessenger.myUid() || message.isSeenByMe
    }

    private fun updateUnreadSet(needToApplyToAdapters: Boolean = false) {
        val messagesModule = ActorSDKMessenger.messenger().moduleContext.messagesModule
        val engine = messagesModule.getConversationEngine(peer)
        val conversationItems = engine.items

        // Ids of tasks with unseen child messages. Own messages always count as seen, and messages
        // without a parent (null or 0) are ignored.
        unreadSet =
            conversationItems.filter {
                it.parentId != null && it.parentId != 0L && !isSeen(it)
            }
                .map { it.parentId }
                .toSet()
        // Only pushed to existing adapters on request. During init the set is read when each
        // column's adapter is created in addList.
        if (needToApplyToAdapters) {
            for (i in 0 until binding.boardView.columnCount) {
                (binding.boardView.getAdapter(i) as? ItemAdapter)?.unreadSet = unreadSet
            }
        }
    }

    private fun bindDisplayList() {
        displayList =
            ActorSDKMessenger.messenger().getMessageDisplayList(peer) as DisplayList<Message>?
        displayList?.addListener(this)
    }

    private fun unbindDisplayList() {
        displayList?.removeListener(this)
        displayList = null
    }

    private fun onListsChanged(taskListItems: List<TaskListModel>) {
        if (taskListItems.isNotEmpty()) {
            binding.root.setBackgroundColor(ActorStyle.getBackgroundVariantColor(context))
        } else {
            binding.root.setBackgroundResource(0)
        }
        val list = taskListItems.toMutableList()
        // Columns are rebuilt from scratch, so the per-column task observers from the previous
        // build are dropped first. Otherwise they would write into adapters that are no longer on
        // the board.
        binding.boardView.clearBoard()
        for (livedata in listTasksLives) {
            livedata.removeObservers(viewLifecycleOwner)
        }
        listTasksLives.clear()

        list.forEachIndexed { index, taskListModel ->
            addList(index, taskListModel)
        }
        // Adds the orphan column at the end when there are tasks without a list, and removes the
        // last column when there are none. Both rely on the orphan column being appended last.
        val orphanListObserver = Observer<List<TaskModel>> { orphanItems ->
            if (orphanItems.isEmpty()) {
                val k =
                    list.firstOrNull { taskListModel -> taskListModel.randomId == ORPHAN_RANDOM_ID }
                if (k != null) {
                    list.removeAll { it.randomId == ORPHAN_RANDOM_ID }
                    binding.boardView.removeColumn(binding.boardView.columnCount - 1)
                }
                hasOrphanList = false
            } else {
                if (list.firstOrNull { it.randomId == ORPHAN_RANDOM_ID } == null) {
                    // Extreme key so that, in either layout direction, the orphan list sorts past
                    // every real list.
                    val sortKey = if (LayoutUtil.isRTL) Long.MIN_VALUE else Long.MAX_VALUE
                    val model =
                        TaskListModel(
                            peerId = peer.peerId,
                            randomId = ORPHAN_RANDOM_ID,
                            title = getString(R.string.project_orphan_list),
                            sortKey,
                            false,
                            isArchived = isArchive
                        )
                    list.add(model)
                    addList(list.size - 1, model)
                }
                hasOrphanList = true
            }
            // Counts the orphan column too. bindEmptyView and the header loops in onResume use
            // this value.
            columnCount = list.size
            bindEmptyView()
            binding.boardView.post {
                // In RTL the board opens on the last column, once per mode. triggerArchive resets
                // isFirstTime so this also happens after switching modes.
                if (LayoutUtil.isRTL && columnCount > 0 && isFirstTime && isViewBounded) {
                    binding.boardView.scrollToColumn(columnCount - 1, true)
                    isFirstTime = false
                }
            }
        }

        // Exactly one of the two orphan sources is observed, matching the current mode.
        if (isArchive) {
            orphanTaskModelArchiveLiveData.removeObservers(viewLifecycleOwner)
            orphanTaskModelArchiveLiveData.observe(viewLifecycleOwner, orphanListObserver)
            orphanTaskModelLiveData.removeObservers(viewLifecycleOwner)
        } else {
            orphanTaskModelLiveData.removeObservers(viewLifecycleOwner)
            orphanTaskModelLiveData.observe(viewLifecycleOwner, orphanListObserver)

            orphanTaskModelArchiveLiveData.removeObservers(viewLifecycleOwner)
        }
    }

    private fun bindEmptyView() {
        if (columnCount > 0) {
            hideView(binding.emptyPanel)
            showView(binding.boardView, true)
            // With only the orphan column there is no real list to add a task to, so the FAB stays
            // hidden.
            if (columnCount == 1 && hasOrphanList) {
                binding.projectAddItemFAB.hide()
                fabCanBeShown = false
            } else if (groupVM.getIsGuest().get()) {
                binding.projectAddItemFAB.hide()
                fabCanBeShown = false
            } else {
                fabCanBeShown = true
                if (fabBeCanShown) binding.projectAddItemFAB.show()
            }
        } else {
            hideView(binding.boardView)
            binding.projectAddItemFAB.hide()
            fabCanBeShown = false
            showView(binding.emptyPanel, true)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu can be prepared before onCreate has set up the filters, or without a peer.
        if (!this::projectFilters.isInitialized || this.peer == null) {
            return
        }
        menu.findItem(R.id.project_help)?.let { it.isVisible = Brand.hasHelp() }
        // Default state: no tags, statuses or assignees, no new-changes filter, both date ranges
        // (0, 0), and the expired filter off or not applicable. Anything else shows the remove
        // action and the highlighted icon.
        if (projectFilters.filteredTags.isEmpty()
            && projectFilters.filteredStatus.isEmpty()
            && projectFilters.filteredAssignees.isEmpty()
            && !projectFilters.filterNewChanges
            && projectFilters.filterDueDate == Pair(0L, 0L)
            && projectFilters.filterCreateDate == Pair(0L, 0L)
            && !(isSupportDueDate && projectFilters.onlyShowExpiredTask)
        ) {
            menu.findItem(R.id.project_filter_remove).isVisible = false
            menu.findItem(R.id.project_filter)
                .setIcon(R.drawable.ic_filter)
        } else {
            menu.findItem(R.id.project_filter_remove).isVisible = true
            menu.findItem(R.id.project_filter)
                .setIcon(R.drawable.ic_filter_primary)
        }
        if (isArchive) menu.findItem(R.id.project_archive).setIcon(R.drawable.ic_archive_active)
        else menu.findItem(R.id.project_archive).setIcon(R.drawable.ic_archive)
        menu.findItem(R.id.project_filter_mine).apply {
            isChecked = projectFilters.filteredAssignees.contains(ActorSDKMessenger.myUid())
        }
        menu.findItem(R.id.project_filter_new_change).apply {
            isChecked = projectFilters.filterNewChanges
        }
        menu.findItem(R.id.project_filter_only_expired).apply {
            isVisible = isSupportDueDate
            isChecked = projectFilters.onlyShowExpiredTask
        }
        menu.findItem(R.id.project_settings_show_images).apply {
            isChecked = !isImageHidden
        }
        menu.findItem(R.id.project_settings_simple_card).apply {
            isChecked = isShowSimpleCard
        }
    }

    //for auto open task
    private fun autoOpen() {
        val taskId = requireActivity().intent.getLongExtra("AUTO_OPEN_TASK_ID", 0L)
        if (taskId != 0L) {
            startActivity(ProjectIntents.openTask(requireActivity(), taskId))
        }
    }

    private fun addList(index: Int, list: TaskListModel) {
        val isOrphan = list.randomId == ORPHAN_RANDOM_ID
        val listAdapter =
            ItemAdapter(
                peer,
                requireActivity(),
                projectFilters,
                unreadSet,
                isOrphan
            )
        val headerBinding = ProjectBoardListHeaderBinding.inflate(layoutInflater)
        headerBinding.root.tag = list
        headerBinding.title.text = list.title
        val builder = ColumnProperties.Builder.newBuilder(listAdapter)
        builder.setHasFixedItemSize(false)
            .setHeader(headerBinding.root)
        if (isOrphan) {
            binding.root.setBackgroundColor(ActorStyle.getBackgroundVariantColor(context))
        }

        // Orphan columns and all archive columns get no drag handle, so they cannot be reordered.
        if (!isOrphan && !isArchive) {
            builder.setColumnDragView(headerBinding.root)
        }
        binding.boardView.addColumn(builder.build())

        val layoutParams = headerBinding.root.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(Screen.dp(0f), Screen.dp(8f), Screen.dp(0f), Screen.dp(0f))
        headerBinding.root.layoutParams = layoutParams

        val isCanEdit = groupVM.getIsCanEditAdmins().get()
        headerBinding.root.isEnabled = isCanEdit && !isOrphan
        headerBinding.projectListHeaderOptionIV.visibility =
            if (isCanEdit && !isOrphan) View.VISIBLE else View.GONE
        headerBinding.projectListHeaderOptionIV.setOnClickListener { view ->
            lifecycleScope.launch(Dispatchers.Main) {
                AddListHeaderCoroutine(this@HomeFragment, list, view, listAdapter).run()
            }
        }
        val tasksLive = if (list.randomId == ORPHAN_RANDOM_ID) {
            if (isArchive) {
                orphanTaskModelArchiveLiveData
            } else {
                orphanTaskModelLiveData
            }
        } else {
            projectViewModel.getListTasksLive(peer, list.randomId, isArchive)
        }
        listTasksLives.add(tasksLive)
        tasksLive.observe(viewLifecycleOwner, AddListObserver(index, listAdapter, this))

        //update ui when scrolling
        val recyclerView = binding.boardView.getRecyclerView(index)
        // 128dp of bottom padding with clipToPadding off lets the last cards scroll above the
        // bottom edge of the column.
        recyclerView.setPadding(0, 0, 0, Screen.dp(128f))
        recyclerView.clipToPadding = false
        recyclerView.bindExtendedFab(binding.projectAddItemFAB)
    }

    internal fun showSimpleCardRecommenderDialog(size: Int) {
        // Shows the hint at every multiple of 100 tasks above the last size it was shown for. The
        // size != 0 check is needed because 0 % 100 is 0. Example: last shown at 100, size 200
        // shows it and stores 200.
        if (size != 0
            && size % SHOW_SIMPLE_CARD_RECOMMENDER_THRESHOLD == 0
            && !isShowSimpleCard
            && size > getLastRecommendedSize()
        ) {
            // Rounds down to a multiple of the threshold. Here it always equals size because size
            // is already a multiple.
            setLastRecommendedSize((size / SHOW_SIMPLE_CARD_RECOMMENDER_THRESHOLD) * (SHOW_SIMPLE_CARD_RECOMMENDER_THRESHOLD))
            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.project_settings_simple_card_hint)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    isShowSimpleCard = true
                    module.setShowSimpleCard(peer, isShowSimpleCard)
                    reload()
                }
                .setNegativeButton(R.string.dialog_no, null)
            dialog.showSafe()
        }
    }

    private fun getLastRecommendedSize(): Int {
        return ActorSDKMessenger.messenger().preferences
            .getInt("simple-card-last-recommended-size-#peerId".replace("#peerId", peer.peerId.toString()), 0)
    }

    private fun setLastRecommendedSize(size: Int) {
        ActorSDKMessenger.messenger().preferences
            .putInt("simple-card-last-recommended-size-#peerId".replace("#peerId", peer.peerId.toString()), size)
    }

    internal fun updateTaskCounterAndBindProgress(index: Int, tasks: List<TaskModel>) {
        // The header index can be out of range while the board is being rebuilt, so the update is
        // skipped instead of crashing.
        try {
            val headerBinding =
                ProjectBoardListHeaderBinding.bind(binding.boardView.getHeaderView(index))
            headerBinding.progress.bind(tasks)
            if (tasks.isNotEmpty()) {
                headerBinding.taskCounter.text = LayoutUtil.formatNumber(tasks.size)
                headerBinding.taskCounter.visible()
            } else {
                headerBinding.taskCounter.gone()
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * New messages can change which tasks are unread, so the set is rebuilt and every column is
     * refiltered.
     */
    override fun onCollectionChanged() {
        updateUnreadSet(true)
        reloadAdaptersAndProgress()
    }


    /**
     * Column drag shadow built from an empty layout. The dragged column view is scaled to 95%
     * while dragging and restored on drop.
     */
    class MyColumnDragItem(context: Context) :
        DragItem(context, R.layout.empty_layout) {

        init {
            setSnapToTouch(false)
        }

        override fun onStartDragAnimation(dragView: View?) {
            super.onStartDragAnimation(dragView)
            dragView!!.animate().scaleX(0.95f).scaleY(0.95f)
                .start()
        }

        override fun onEndDragAnimation(dragView: View?) {
            super.onEndDragAnimation(dragView)
            dragView!!.animate().scaleX(1f).scaleY(1f).start()
        }
    }

    /**
     * The callback is used once and cleared, so a later picker result cannot reach a previous
     * dialog's job.
     */
    override fun onDatePicked(dateInMillis: Long) {
        currentDatePickerCallback?.onDatePicked(dateInMillis)
        currentDatePickerCallback = null
    }

    override fun onDismissed() {
        currentDatePickerCallback?.onDismissed()
        currentDatePickerCallback = null
    }

}
