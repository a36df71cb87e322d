/*
 * Holds a header, a list of titles, and a suspend function that maps a task list and a task to
 * rows of string cells.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel

open class ExportEntry(
    val header: String,
    val titles: List<String>,
    val inv: suspend (taskList:TaskListModel,task: TaskModel) -> List<List<String>>
    )
