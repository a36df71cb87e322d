/*
 * Gives a task's status label: the raw status is parsed into a TaskStatus, Formatter maps it to an
 * index, and that index selects an entry of AllTaskStatus.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.Formatter

internal suspend fun statusText(AllTaskStatus:Array<String>, taskListModel: TaskListModel, task: TaskModel):String{
    // AllTaskStatus must have an entry at every index Formatter can return, or the lookup throws.
    return AllTaskStatus[Formatter.getIndexFromTaskStatus(TaskStatus.parse(task.status))]
}
