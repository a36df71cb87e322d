/*
 * Gives a task's progress as "%" plus the formatted number, or null when the task has no progress
 * value.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.sdk.util.LayoutUtil

internal suspend fun progressText(taskList : TaskListModel, task: TaskModel): String? {
    // For example, a progress of 40 gives "%" followed by the formatted 40.
    return if (task.progress != null) "%"+ LayoutUtil.formatNumber(task.progress!!) else null
}
