/*
 * Holds a task list's title and sort key; create builds one from a stored TaskListModel, and diff
 * reports title changes.
 */
package im.actor.core.modules.project.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.project.storage.TaskListModel

open class TaskList(
        var title: String,
        var sort_key: Long) : EntityModel{

    companion object {
        const val DATA_TYPE = "admin_list"

        fun create(model: TaskListModel): TaskList{
            return TaskList(model.title, model.sortKey)
        }
    }

    /**
     * Only title is compared, so a changed sort_key alone yields an empty map.
     */
    fun diff(model: TaskList): HashMap<String, Any?>{
        val map = HashMap<String, Any?>()
        if (model.title != title) {
            map.put("title", title)
        }
        return map
    }
}
