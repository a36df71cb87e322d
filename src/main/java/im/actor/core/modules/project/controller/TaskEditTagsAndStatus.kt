package im.actor.core.modules.project.controller

import im.actor.core.entity.content.system.TaskStatus

suspend fun TaskEditFragment.bindTagsAndStatus() {
    // If there is no created task, set tags to be empty
    if (this.taskId != null && this.taskId != 0L) {
        bindTag(model?.getTags())
    } else
        bindTag(emptyList())

    // If there is no created task, do not set any change status
    if (this.taskId != null && this.taskId != 0L) {
        val status = model?.status ?: TaskStatus.NOT_STARTED.value
        bindStatus(status, model?.accepted)
    }
}
