package im.actor.core.modules.project.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.project.view.entity.ChecklistVM
import im.actor.sdk.ActorSDK
import im.actor.sdk.R

/**
 * Status look of a task, and checklist progress. The rows of project_task_status_options follow
 * TaskStatus order, so a row index is the status value.
 */
object Formatter {

    fun getTaskStatusFromIndex(index: Int): TaskStatus = TaskStatus.parse(index)

    fun getIndexFromTaskStatus(status: TaskStatus): Int = status.value

    fun getTaskStatusTitle(status: TaskStatus): String =
        ActorSDK.sharedActor().application.resources.getStringArray(R.array.project_task_status_options)[getIndexFromTaskStatus(status)]

    fun getTaskStatusIcon(status: TaskStatus): Int {
        return when (status) {
            TaskStatus.NOT_STARTED -> R.drawable.ic_status_not_started
            TaskStatus.DOING -> R.drawable.ic_status_doing
            TaskStatus.DONE -> R.drawable.ic_status_done
            TaskStatus.STOPPED -> R.drawable.ic_status_stop
            TaskStatus.CANCELED, TaskStatus.REJECTED -> R.drawable.ic_status_canceled
        }
    }

    /**
     * An accepted task shows the confirmed mark in place of its status icon.
     */
    fun getTaskStatusIcon(status: TaskStatus, accepted: Boolean?): Int =
        if (accepted == true) R.drawable.ic_check_circle else getTaskStatusIcon(status)

    fun getTaskStatusTextColor(status: TaskStatus): Int {
        return when (status) {
            TaskStatus.NOT_STARTED, TaskStatus.STOPPED -> R.color.project_status_text_color_not_started
            TaskStatus.DOING -> R.color.project_status_text_color_doing
            TaskStatus.DONE -> R.color.project_status_text_color_done
            TaskStatus.CANCELED, TaskStatus.REJECTED -> R.color.project_status_text_color_canceled
        }
    }

    fun getTaskStatusBackgroundColor(status: TaskStatus): Int {
        return when (status) {
            TaskStatus.NOT_STARTED, TaskStatus.STOPPED -> R.color.project_status_background_color_not_started
            TaskStatus.DOING -> R.color.project_status_background_color_doing
            TaskStatus.DONE -> R.color.project_status_background_color_done
            TaskStatus.CANCELED, TaskStatus.REJECTED -> R.color.project_status_background_color_canceled
        }
    }

    /**
     * The solid colour of a status in the list progress bar.
     */
    fun getTaskStatusColor(status: TaskStatus): Int = getTaskStatusTextColor(status)

    /**
     * Percent (0..100) of the checked items of a checklist JSON; 0 when it has none.
     */
    fun getChecklistProgress(checklist: String?): Int {
        if (checklist.isNullOrEmpty()) return 0
        val items: List<ChecklistVM> = Gson().fromJson(checklist, object : TypeToken<List<ChecklistVM>>() {}.type) ?: return 0
        if (items.isEmpty()) return 0
        return items.count { it.checked } * 100 / items.size
    }
}
