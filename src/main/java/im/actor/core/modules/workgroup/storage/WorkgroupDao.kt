/*
 * Room queries for the workgroup tables, all keyed by the chat's peerId and the message rid (id).
 * Record inserts replace any row with the same key, while stream entries are only ever added. The
 * list queries return LiveData that Room refreshes after writes to their table.
 */
package im.actor.core.modules.workgroup.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Do not call the methods that return no LiveData on the main thread.
 */
@Dao
interface WorkgroupDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(task: WgTaskModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(trans: WgTransModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(timeTrack: WgTimeTrackModel)

    @Insert
    fun insert(act: WgStreamActModel)

    /**
     * The rid is looked up in all three tables. It gives null when no table holds it; when more
     * than one does, Room returns the first row.
     */
    @Query("SELECT json FROM wg_tasks WHERE peerId = :peerId AND id = :id UNION ALL SELECT json FROM wg_trans WHERE peerId = :peerId AND id = :id UNION ALL SELECT json FROM wg_time_tracks WHERE peerId = :peerId AND id = :id")
    fun getJson(peerId: Int, id: Long): String?

    @Query("SELECT * FROM wg_tasks WHERE peerId = :peerId ORDER BY date DESC")
    fun getTasksLive(peerId: Int): LiveData<List<WgTaskModel>>

    @Query("SELECT * FROM wg_trans WHERE peerId = :peerId ORDER BY date DESC")
    fun getTransLive(peerId: Int): LiveData<List<WgTransModel>>

    /**
     * Entries with the same time are ordered by id, so the later insert comes first.
     */
    @Query("SELECT * FROM wg_stream_acts WHERE peerId = :peerId ORDER BY `when` DESC, id DESC")
    fun getStreamLive(peerId: Int): LiveData<List<WgStreamActModel>>

    /**
     * Earliest entrance first; a one-off read, not live.
     */
    @Query("SELECT * FROM wg_time_tracks WHERE peerId = :peerId ORDER BY startDate")
    suspend fun getTimeTracks(peerId: Int): List<WgTimeTrackModel>

    @Query("DELETE FROM wg_tasks WHERE peerId = :peerId AND id = :id")
    fun deleteTask(peerId: Int, id: Long)

    @Query("DELETE FROM wg_trans WHERE peerId = :peerId AND id = :id")
    fun deleteTrans(peerId: Int, id: Long)

    @Query("DELETE FROM wg_time_tracks WHERE peerId = :peerId AND id = :id")
    fun deleteTimeTrack(peerId: Int, id: Long)
}
