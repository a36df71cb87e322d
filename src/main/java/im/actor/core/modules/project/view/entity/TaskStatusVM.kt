package im.actor.core.modules.project.view.entity

import im.actor.core.entity.content.system.TaskStatus

/**
 * One row of a status list: the status, its title and its icon resource.
 */
class TaskStatusVM(val status: TaskStatus, val title: String, val icon: Int)
