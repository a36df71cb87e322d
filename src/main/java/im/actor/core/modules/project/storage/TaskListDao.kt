/*
 * Room queries over the "task_lists" table, keyed by peer and rid, with blocking, suspend and
 * LiveData reads, optionally filtered by the archive flag. Lists come ordered by sort_key
 * descending, writes replace on key conflict, and the pending flag can be set on its own without
 * rewriting the row.
 */
package im.actor.core.modules.project.storage

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TaskListDao {

    /**
     * Blocking lookup by the full key, for worker threads; it returns null when no list matches.
     */
    @WorkerThread
    @Query("SELECT * FROM task_lists WHERE peer_id = :peerId AND rid = :randomId")
    fun getSync(peerId: Int, randomId: Long): TaskListModel?

    @MainThread
    @Query("SELECT * FROM task_lists WHERE peer_id = :peerId AND is_archived = :isArchived ORDER BY sort_key DESC, rid ASC")
    fun getAllLive(peerId: Int, isArchived: Boolean): LiveData<List<TaskListModel>>


    @WorkerThread
    @Query("SELECT * FROM task_lists WHERE peer_id = :peerId AND rid = :randomId LIMIT 1")
    suspend fun get(peerId: Int, randomId: Long): TaskListModel?

    @WorkerThread
    @Query("SELECT * FROM task_lists WHERE peer_id = :peerId ORDER BY sort_key DESC")
    suspend fun getAll(peerId: Int): List<TaskListModel>

    /**
     * Has no rid tie-break like getAllLive, so lists with equal sort keys may come in any order.
     */
    @WorkerThread
    @Query("SELECT * FROM task_lists WHERE peer_id = :peerId AND is_archived = :isArchived ORDER BY sort_key DESC")
    suspend fun getAll(peerId: Int, isArchived: Boolean): List<TaskListModel>

    /**
     * A list with an existing peer and rid replaces the stored row, pending and archive flags
     * included.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(taskListModels: List<TaskListModel>)

    @Query("DELETE FROM task_lists WHERE peer_id = :peerId AND rid = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM task_lists WHERE peer_id = :peerId")
    fun deleteByPeer(peerId: Int)

    /**
     * Sets only is_pending, leaving title, sort key and archive flag as stored.
     */
    @Query("UPDATE task_lists SET is_pending = :isPending WHERE peer_id = :peerId AND rid = :randomId")
    fun updateTaskListPending(peerId: Int, randomId: Long, isPending: Boolean)


    /**
     * Filters on rid alone, across all peers, and emits the first matching row.
     */
    @MainThread
    @Query("SELECT * FROM task_lists WHERE rid = :randomId LIMIT 1")
    fun getById(randomId: Long): LiveData<TaskListModel>
}
