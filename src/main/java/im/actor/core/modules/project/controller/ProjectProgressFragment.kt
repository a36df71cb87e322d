/*
 * Shows a project's overall task progress as a percentage bar. The value is computed from the
 * peer's task list in one of two modes, chosen by a stored project setting: done tasks (stored as
 * null) or tasks that are done and accepted. The task list is observed through ProjectViewModel,
 * cached in list and passed to showProgress, which runs computeProgress inside a Promise and
 * writes the result into the binding. Users who can edit admins get a popup to switch the mode,
 * and changeProgressSource saves the choice through the module and redraws. Flags read from the
 * project's special fields are kept in fields, and onResume compares them with fresh values to
 * decide whether to recompute.
 */
package im.actor.core.modules.project.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider

import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentProjectProgressBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

import kotlin.math.roundToInt

class ProjectProgressFragment : EntityFragment<ProjectModule, FragmentProjectProgressBinding>(
    ActorSDKMessenger.messenger().projectModule, false) {

    companion object {
        /**
         * Setting value for done-based progress; choosing it saves the setting as null rather than
         * this string, so null means done mode throughout.
         */
        private const val DONE_KEY = "projectProgressByCompletedTask"
        /**
         * Setting value that bases progress on tasks that are both done and accepted.
         */
        private const val CONFIRMED_KEY = "projectProgressByConfirmedTask"
    }

    /**
     * Flags derived from the project's special fields; computeProgress refreshes them on every
     * run, and onResume compares fresh values against them to detect a changed configuration.
     */
    private var hasWeight = false
    private var hasProgress = false
    private var hasCheckList = false
    private var isProgressPreferred = false
    /**
     * Last task list delivered by the observer, reused when the mode or configuration changes
     * without a new emission.
     */
    private var list : List<TaskModel>? = null

    init {
        // Unbinding on pause is enabled, and the callbacks below check isViewBounded before
        // touching the binding.
        setUnbindOnPause(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        val specialFields = module.getSpecialFields(peer)
        hasWeight = specialFields.contains("weight")
        hasProgress = specialFields.contains("progress")
        hasCheckList = specialFields.contains("checklist")
        // Percent progress is preferred when the field is set explicitly, or when the project has
        // a progress field but no checklist; fields {progress} give true, {progress, checklist}
        // give false.
        isProgressPreferred = specialFields.contains("preferedPercent") || (hasProgress && !hasCheckList)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentProjectProgressBinding {
        return  FragmentProjectProgressBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val specialFields = module.getSpecialFields(peer)
        hasWeight = specialFields.contains("weight")
        hasProgress = specialFields.contains("progress")
        hasCheckList = specialFields.contains("checklist")
        isProgressPreferred = specialFields.contains("preferedPercent") || (hasProgress && !hasCheckList)

        // The settings button is shown only while the user can edit admins; otherwise it is
        // hidden.
        bind(groupVM.isCanEditAdmins){ b ->
            if (isViewBounded) {
                if (b) {
                    binding.progressSetting.visible()
                    binding.progressSetting.setOnClickListener {
                        if (isViewBounded) {
                            // The setting is read when the menu opens so the checked item matches
                            // what is stored: null checks done tasks, CONFIRMED_KEY checks
                            // confirmed tasks, and any other value checks nothing.
                            val current = module.getProjectProgressSetting(peer)
                            val popupMenu = PopupMenu(requireContext(), binding.progressSetting)
                            popupMenu.menuInflater.inflate(R.menu.project_progress_setting, popupMenu.menu)
                            if (current == null) {
                                popupMenu.menu.findItem(R.id.doneTasks).isChecked = true
                            } else if (current == CONFIRMED_KEY) {
                                popupMenu.menu.findItem(R.id.confirmTasks).isChecked = true
                            }
                            popupMenu.setOnMenuItemClickListener { item ->
                                when (item.itemId) {
                                    R.id.confirmTasks -> {
                                        item.isChecked = true
                                        changeProgressSource(CONFIRMED_KEY)
                                        true
                                    }
                                    R.id.doneTasks -> {
                                        item.isChecked = true
                                        changeProgressSource(DONE_KEY)
                                        false
                                    }
                                    else -> false
                                }
                            }
                            popupMenu.show()
                        }
                    }
                } else {
                    binding.progressSetting.gone()
                    binding.projectProgress.setOnClickListener(null)
                }
            }
        }

        ViewModelProvider(this).get(ProjectViewModel::class.java).getAllTasksLive(peer)
            .observe(viewLifecycleOwner) { list ->
                if (isViewBounded) {
                    this.list = list
                    // An empty list shows the empty message and hides the bar without running
                    // computeProgress.
                    if (list.isEmpty()) {
                        binding.projProgEmptyTv.visible()
                        binding.projectProgressContainer.gone()
                    } else {
                        // Resets the bar to an indeterminate state with no text so a stale
                        // percentage is not shown while the new value is computed.
                        binding.projectProgress.progress = 0
                        binding.projectProgress.isIndeterminate = true
                        binding.projectProgressText.text = ""
                        binding.projectProgressContainer.visible()
                        binding.projProgEmptyTv.gone()
                        showProgress(list)
                    }
                }
            }
        // The title follows the stored mode; an unrecognized value yields a blank label.
        val current = module.getProjectProgressSetting(peer)
        val title = when(current){
            null -> resources.getString(R.string.progress_by_done)
            CONFIRMED_KEY -> resources.getString(R.string.progress_by_confirm)
            else -> " "
        }
        binding.projectProgressTitle.text = resources.getString(R.string.project_progress_title, title)
    }

    private fun showProgress(taskList: List<TaskModel>){
        binding.projectProgress.isIndeterminate = true
        // The computation is wrapped in a Promise; the then callback rechecks isViewBounded
        // because the view may be unbound by the time the result arrives.
        Promise<Int> {
            it.result(computeProgress(taskList))
        }.then {
            if(isViewBounded) {
                binding.projectProgressContainer.visible()
                binding.projProgEmptyTv.gone()
                // A negative result leaves the bar indeterminate with empty text; zero or a
                // positive value sets both the bar and the text.
                if (it >= 0) {
                    binding.projectProgress.isIndeterminate = false
                    binding.projectProgress.progress = it
                    // %% is a literal percent sign, so a result of 70 shows as %70, with the
                    // number formatted by LayoutUtil.
                    binding.projectProgressText.text = String.format("%%%s", LayoutUtil.formatNumber(it))
                } else {
                    binding.projectProgress.progress = 0
                    binding.projectProgress.isIndeterminate = true
                    binding.projectProgressText.text = ""
                }
            }
        }
    }

    // Weighted average of task completion (0..100), cancelled tasks excluded
    private fun computeProgress(taskList: List<TaskModel>): Int{
        // Flags are re-read here so the calculation uses the project's current special fields, and
        // onResume later compares against these values.
        val specialFields = module.getSpecialFields(peer)
        val current = module.getProjectProgressSetting(peer)
        hasWeight = specialFields.contains("weight")
        hasProgress = specialFields.contains("progress")
        hasCheckList = specialFields.contains("checklist")
        isProgressPreferred = specialFields.contains("preferedPercent") || (hasProgress && !hasCheckList)
        // Only the null (done) mode and CONFIRMED_KEY are computed; any other stored value gives
        // 0.
        if(current != null && current != CONFIRMED_KEY)
            return 0
        var totalWeight = 0.0
        var finishedWeight = 0.0
        for (task in taskList) {
            val weight = task.weight
            val progress = task.progress
            when (current) {
                null -> {
                    // Cancelled tasks add nothing to either sum. A task counts with its own weight
                    // only when the project has a weight field and the task has a weight;
                    // otherwise it counts as 1.0.
                    if (task.status != TaskStatus.CANCELED.value) {
                        // Rejected tasks add to the total but nothing to the finished amount.
                        if (task.status == TaskStatus.REJECTED.value) {
                            totalWeight += if (hasWeight && weight != null) weight else 1.0
                        } else if (task.status == TaskStatus.DONE.value) {
                            totalWeight += if (hasWeight && weight != null) {
                                finishedWeight += weight * 100
                                weight
                            } else {
                                finishedWeight += 100.0
                                1.0
                            }
                        } else if (!hasProgress && !hasCheckList) {
                            totalWeight += if (task.status == TaskStatus.DONE.value) {
                                if (hasWeight && weight != null) {
                                    finishedWeight += (weight * 100)
                                    weight
                                } else {
                                    finishedWeight += 100
                                    1.0
                                }
                            } else {
                                if (hasWeight && weight != null) weight else 1.0
                            }
                        } else {
                            // Progress is taken as a percentage and scaled by weight; a null
                            // progress adds nothing finished but still adds weight to the total.
                            if (isProgressPreferred) {
                                totalWeight += if (hasWeight && weight != null) {
                                    if (progress != null) {
                                        finishedWeight += (weight * progress)
                                    }
                                    weight
                                } else {
                                    if (progress != null) {
                                        finishedWeight += progress.toDouble()
                                    }
                                    1.0
                                }
                            } else {
                                // Otherwise the checklist completion from Formatter is scaled by
                                // weight in the same way.
                                val checklistProgress = Formatter.getChecklistProgress(task.checklist)
                                totalWeight += if (hasWeight && weight != null) {
                                    finishedWeight += (weight * checklistProgress)
                                    weight
                                } else {
                                    finishedWeight += checklistProgress
                                    1.0
                                }
                            }
                        }
                    }
                }
                CONFIRMED_KEY -> {
                    if (task.status != TaskStatus.CANCELED.value) {
                        val isAccepted = task.accepted
                        // In confirmed mode a task is finished only when it is done and accepted
                        // is true; a null or false accepted counts like an unfinished task.
                        totalWeight += if (task.status == TaskStatus.DONE.value && isAccepted == true) {
                            if (hasWeight && weight != null) {
                                finishedWeight += (weight * 100)
                                weight
                            } else {
                                finishedWeight += 100
                                1.0
                            }
                        } else {
                            if (hasWeight && weight != null) weight else 1.0
                        }
                    }
                }
            }
        }
        // The finished sum is in percent-times-weight units, so this reduces to finishedWeight /
        // totalWeight. For example, a done task of weight 2 and a task of weight 3 at progress 50
        // give (200 + 150) / (5 * 100) * 100 = 70. When no task is counted, the result is 0.
        return if (totalWeight == 0.0) 0 else (finishedWeight / (totalWeight * 100) * 100).roundToInt()
    }

    private fun changeProgressSource(source: String){
        if(source == CONFIRMED_KEY){
            // While connecting, the change is refused with a toast and nothing is saved.
            if(GlobalUtils.isConnecting()){
                toast(R.string.error_connection)
                return
            }
            // After the save succeeds, the title is updated and the cached list recomputed; a
            // missing or empty list leaves the bar as it is.
            execute(module.setProjectProgressSetting(peer, CONFIRMED_KEY))
                .then {
                    if(isViewBounded) {
                        val title = resources.getString(R.string.progress_by_confirm)
                        binding.projectProgressTitle.text = resources.getString(R.string.project_progress_title, title)
                        list?.let {
                            if (it.isNotEmpty()) {
                                showProgress(it)
                            }
                        }
                    }
                }
        }
        else if(source == DONE_KEY){
            if(GlobalUtils.isConnecting()){
                toast(R.string.error_connection)
                return
            }
            // Done mode is saved as null, matching how onViewCreated and computeProgress read the
            // setting.
            execute(module.setProjectProgressSetting(peer, null))
                .then {
                    if(isViewBounded) {
                        val title = resources.getString(R.string.progress_by_done)
                        binding.projectProgressTitle.text =  resources.getString(R.string.project_progress_title, title)
                        list?.let {
                            if (it.isNotEmpty()) {
                                showProgress(it)
                            }
                        }
                    }
                }
        }
    }

    override fun onResume() {
        super.onResume()
        val specialFields = module.getSpecialFields(peer)
        val projWeight = specialFields.contains("weight")
        val projProgress = specialFields.contains("progress")
        val projCheckList = specialFields.contains("checklist")
        val projPreffered = specialFields.contains("preferedPercent") || (projProgress && !projCheckList)
        // Recomputes only when a special field changed since the flags were last read, such as a
        // weight field added while the fragment was paused; otherwise the shown value is kept.
        if(projWeight != hasWeight || projProgress != hasProgress || projCheckList != hasCheckList || projPreffered != isProgressPreferred){
            list?.let {
                if (it.isNotEmpty()) {
                    showProgress(it)
                }
            }
        }
    }
}
