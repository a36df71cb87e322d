/*
 * Wraps the project storage's task, task-list and tag DAOs in per-peer queries, each keyed by
 * peer.peerId. Live queries return LiveData for screens to observe; the suspend ones must be
 * called from a coroutine. The two export filter methods use a creation-date-only query when both
 * due bounds are unset. Otherwise they query on both dates, and each unset end becomes
 * Long.MAX_VALUE.
 */
package im.actor.core.modules.project.view.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import im.actor.core.entity.Peer
import im.actor.core.modules.project.storage.ProjectStorage
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel

/**
 * The board, settings and export screens read the project's lists, tasks and tags here, one peer
 * at a time. A date of 0 in the export filters means "not set".
 */
class ProjectViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The DAOs are fetched once, when the view model is created.
     */
    private val taskDao = ProjectStorage.getDatabase().taskDao()
    private val taskListDao = ProjectStorage.getDatabase().taskListDao()
    private val tagDao = ProjectStorage.getDatabase().tagDao()

    fun getTagsLive(peer: Peer): LiveData<List<TagModel>> = tagDao.getAllLive(peer.peerId)

    fun getTaskListsLive(peer: Peer, isArchived: Boolean = false): LiveData<List<TaskListModel>> =
        taskListDao.getAllLive(peer.peerId, isArchived)

    /**
     * Returns only non-archived lists, copied into a new ArrayList that the caller may change.
     */
    suspend fun getTaskLists(peer: Peer): ArrayList<TaskListModel> = ArrayList(taskListDao.getAll(peer.peerId, false))

    fun getAllTasksLive(peer: Peer): LiveData<List<TaskModel>> = taskDao.getAllLive(peer.peerId)

    fun getAllOrphanTasksLive(peer: Peer, isArchived: Boolean): LiveData<List<TaskModel>> =
        taskDao.getAllOrphanLive(peer.peerId, isArchived)

    /**
     * The query's AND binds before its OR, so it also returns the list's tasks of the other archive
     * state; they are left out here.
     */
    fun getListTasksLive(peer: Peer, listId: Long, isArchived: Boolean): LiveData<List<TaskModel>> =
        taskDao.getListTasksLive(peer.peerId, listId, isArchived).map { tasks ->
            tasks.filter { it.isArchived == isArchived }
        }

    /**
     * Counts every task of the peer, with no date filter.
     */
    suspend fun getTaskCount(peer: Peer): Int = taskDao.getCount(peer.peerId)

    suspend fun getTaskCountWithCreationAndDueDateFilter(
        peer: Peer,
        creationDateStart: Long,
        creationDateEnd: Long,
        dueDateStart: Long,
        dueDateEnd: Long,
    ): Int {
        // The due date is left out only when both due bounds are 0. Example: due start 0 and end
        // 1000 still uses the two-date query, with due dates from 0 to 1000.
        return if (dueDateStart == 0L && dueDateEnd == 0L) {
            taskDao.getCountTasksWithCreationDateFilter(peer.peerId, creationDateStart, end(creationDateEnd))
        } else {
            taskDao.getCountTasksWithCreationAndDueDateFilter(
                peer.peerId, creationDateStart, end(creationDateEnd), dueDateStart, end(dueDateEnd)
            )
        }
    }

    suspend fun getListTasksWithCreationAndDueDateFilter(
        peer: Peer,
        taskListId: Long,
        creationDateStart: Long,
        creationDateEnd: Long,
        dueDateStart: Long,
        dueDateEnd: Long,
    ): List<TaskModel> {
        // Same choice as the count above, narrowed to one list's tasks.
        return if (dueDateStart == 0L && dueDateEnd == 0L) {
            taskDao.getListTasksWithCreationDateFilter(peer.peerId, taskListId, creationDateStart, end(creationDateEnd))
        } else {
            taskDao.getListTasksWithCreationAndDueDateFilter(
                peer.peerId, taskListId, creationDateStart, end(creationDateEnd), dueDateStart, end(dueDateEnd)
            )
        }
    }

    /**
     * Turns an unset end into an open upper bound: 0 becomes Long.MAX_VALUE, and any other value
     * passes through unchanged. Start bounds are passed as they are.
     */
    private fun end(date: Long) = if (date == 0L) Long.MAX_VALUE else date
}
