/*
 * Gives a task's spent time as plain toString text, or null when spent_time is null.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel

internal suspend fun spentTimeText(taskList : TaskListModel, task: TaskModel): String? {
    return task.spent_time?.toString()
}
