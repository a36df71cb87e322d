/*
 * Room queries over the "tasks" table, scoped by peer_id. Tasks are read whole, by list, as
 * orphans, by text search or through creation and due date windows. Lists are ordered by
 * task_sort_key or orphan_sort_key, newest key first. LiveData forms are for observers on the main
 * thread, and suspend or blocking forms are for workers. Bulk writes replace on key conflict, and
 * single-column updates change the pending flag or task date in place.
 */
package im.actor.core.modules.project.storage

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import im.actor.sdk.util.ActorSDKMessenger

@Dao
interface TaskDao {

    /**
     * Returns orphans whose archive flag equals isArchived, plus every pending orphan whatever its
     * archive flag; with isArchived false, an orphan that is archived and pending still appears.
     */
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND ((is_orphan = 1 AND is_archived = :isArchived) OR (is_orphan = 1 AND is_pending = 1)) ORDER BY orphan_sort_key DESC")
    fun getAllOrphanLive(peerId: Int, isArchived: Boolean): LiveData<List<TaskModel>>

    /**
     * The tasks of listId, and pending tasks with no list yet, in the archive state asked for.
     */
    @MainThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND (task_list_rid = :listId OR (task_list_rid = 0 AND is_pending = 1)) AND is_archived = :isArchived ORDER BY task_sort_key DESC")
    fun getListTasksLive(peerId: Int, listId: Long, isArchived: Boolean): LiveData<List<TaskModel>>

    @MainThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId ORDER BY task_sort_key DESC")
    fun getAllLive(peerId: Int): LiveData<List<TaskModel>>

    @WorkerThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND id = :randomId LIMIT 1")
    suspend fun get(peerId: Int, randomId: Long): TaskModel?
    @WorkerThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND ((is_orphan = 1 AND is_archived = :isArchived) OR (is_orphan = 1 AND is_pending = 1)) ORDER BY orphan_sort_key DESC")
    suspend fun getAllOrphan(peerId: Int, isArchived: Boolean): List<TaskModel>

    /**
     * Unlike the LiveData form, this has no archive filter, so archived tasks of the list come
     * back too.
     */
    @WorkerThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND (task_list_rid = :listId OR (task_list_rid = 0 AND is_pending = 1)) ORDER BY task_sort_key DESC")
    suspend fun getListTasks(peerId: Int, listId: Long): List<TaskModel>

    @WorkerThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId ORDER BY task_sort_key DESC")
    suspend fun getAll(peerId: Int): List<TaskModel>

    /**
     * Counts only tasks whose archive flag is 0, so archived tasks never add to the total.
     */
    @WorkerThread
    @Query("SELECT COUNT(*) FROM tasks WHERE peer_id = :peerId AND is_archived = 0")
    suspend fun getCount(peerId: Int): Int

    /**
     * The query is passed to LIKE as given, so the caller adds the wildcards: "%bug%" matches any
     * title or description that contains "bug". GROUP BY id returns one row per id.
     */
    @WorkerThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND ( title LIKE :query OR `desc` LIKE :query) GROUP BY id ORDER BY task_sort_key DESC")
    suspend fun getByTitleAndDesc(peerId: Int, query: String): List<TaskModel>

    /**
     * Same as the search above, but a match on task_number also counts, so "%12%" finds a task
     * whose number contains 12.
     */
    @WorkerThread
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND ( title LIKE :query OR `desc` LIKE :query OR task_number LIKE :query) GROUP BY id ORDER BY task_sort_key DESC")
    suspend fun getByTitleAndDescAndTaskNumber(peerId: Int, query: String): List<TaskModel>

    /**
     * Rows whose peer and id match stored ones replace them whole.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(taskModels: List<TaskModel>)

    @Query("DELETE FROM tasks WHERE peer_id = :peerId  AND id = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM tasks WHERE peer_id = :peerId")
    fun deleteByPeer(peerId: Int)

    /**
     * Blocking update of task_date for one task; if the key matches no row, nothing changes.
     */
    @Query("UPDATE tasks SET task_date = :date WHERE peer_id = :peerId  AND id = :randomId")
    fun updateTaskDate(peerId: Int, randomId: Long, date: Long)

    @Query("UPDATE tasks SET is_pending = :isPending WHERE peer_id = :peerId  AND id = :randomId")
    fun updateTaskPending(peerId: Int, randomId: Long, isPending: Boolean)

    /**
     * BETWEEN includes both ends: with bounds 100 and 200, created_at values 100 and 200 are both
     * counted, and archived tasks are left out.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE peer_id = :peerId AND created_at BETWEEN :startCreationDate AND :endCreationDate AND is_archived = 0")
    suspend fun getCountTasksWithCreationDateFilter(
        peerId: Int,
        startCreationDate: Long,
        endCreationDate: Long,
    ): Int

    /**
     * A task must fall inside both windows, so one with no due_date inside its range is not
     * counted, however its creation date falls.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE peer_id = :peerId AND created_at BETWEEN :startCreationDate AND :endCreationDate AND due_date BETWEEN :startDueDate AND :endDueDate AND is_archived = 0")
    suspend fun getCountTasksWithCreationAndDueDateFilter(
        peerId: Int,
        startCreationDate: Long,
        endCreationDate: Long,
        startDueDate: Long,
        endDueDate: Long,
    ): Int

    /**
     * Same rows as the KDoc'd overload above but with no archive condition, so archived and live
     * tasks of the list come together.
     */
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND (task_list_rid = :listId OR (task_list_rid = 0 AND is_pending = 1)) ORDER BY task_sort_key DESC")
    fun getListTasksLive(peerId: Int, listId: Long): LiveData<List<TaskModel>>

    /**
     * Matches only the given list, with no pending tasks that have list 0 and no archive filter;
     * bounds are inclusive.
     */
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND task_list_rid = :listId AND created_at BETWEEN :startCreationDate AND :endCreationDate ORDER BY task_sort_key DESC")
    suspend fun getListTasksWithCreationDateFilter(
        peerId: Int,
        listId: Long,
        startCreationDate: Long,
        endCreationDate: Long,
    ): List<TaskModel>

    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND task_list_rid = :listId AND created_at BETWEEN :startCreationDate AND :endCreationDate AND due_date BETWEEN :startDueDate AND :endDueDate ORDER BY task_sort_key DESC")
    suspend fun getListTasksWithCreationAndDueDateFilter(
        peerId: Int,
        listId: Long,
        startCreationDate: Long,
        endCreationDate: Long,
        startDueDate: Long,
        endDueDate: Long,
    ): List<TaskModel>

    /**
     * Each uid column matches when its text begins with the uid's decimal digits; a task in listId
     * is kept whatever its uid columns hold, and userId defaults to the signed-in user.
     */
    @Query("SELECT * FROM tasks WHERE peer_id = :peerId AND (outcoming_uid LIKE :userId || '%' OR target_uid LIKE :userId || '%' OR task_list_rid = :listId) ORDER BY task_sort_key DESC")
    fun getMyListTasksLive(peerId: Int, listId: Long, userId: Int = ActorSDKMessenger.myUid()): LiveData<List<TaskModel>>

}
