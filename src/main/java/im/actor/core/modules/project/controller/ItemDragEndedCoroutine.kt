/*
 * Saves a task after a drag ends by sending it to the module together with its tags, the group's
 * current name and the peer's custom fields.
 */
package im.actor.core.modules.project.controller

import im.actor.core.modules.project.storage.TaskModel

internal class ItemDragEndedCoroutine(
    val targetTask: TaskModel,
    val fragment: HomeFragment
) {
    suspend fun run() {
        targetTask.run {
            fragment.module
                .updateTask(
                    fragment.peer,
                    this,
                    getTags(),
                    fragment.groupVM.name.get(),
                    fragment.module.getCustomFields(fragment.peer),
                )
        }
    }
}
