/*
 * Formats a task's due date with the messenger formatter's formatDateGeneric, or returns null when
 * the task has no due date.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.sdk.util.ActorSDKMessenger

internal suspend fun dueDateText(taskList : TaskListModel, task: TaskModel): String? {
    return if (task.due_date != null) ActorSDKMessenger.messenger().formatter.formatDateGeneric(task.due_date!!) else null
}
