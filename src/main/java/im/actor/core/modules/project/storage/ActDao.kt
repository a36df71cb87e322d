/*
 * Room queries over the "at" table of activity records: LiveData reads for observers on the main
 * thread, a suspend lookup by peer and id, a replacing bulk insert, and deletes of one record or
 * of a whole peer.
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
interface ActDao {
    /**
     * Filters on id alone, with no peer condition, so the first row with that id in any peer is
     * emitted.
     */
    @MainThread
    @Query("SELECT * FROM at WHERE id = :randomId LIMIT 1")
    fun getById(randomId: Long): LiveData<ActModel>

    @MainThread
    @Query("SELECT * FROM at WHERE peer_id = :peerId ORDER BY at DESC")
    fun getAll(peerId: Long): LiveData<List<ActModel>>


    @WorkerThread
    @Query("SELECT * FROM at WHERE peer_id = :peerId AND id = :randomId LIMIT 1")
    suspend fun get(peerId: Long, randomId: Long): ActModel?

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(actModels: List<ActModel>)

    @Query("DELETE FROM at WHERE peer_id = :peerId AND id = :randomId")
    fun delete(peerId: Long, randomId: Long)

    @Query("DELETE FROM at WHERE peer_id = :peerId")
    fun deleteByPeer(peerId: Int)
}
