/*
 * These are the Room queries for meeting rows, which are keyed by peerId and randomId together.
 * Reads return either a suspend result or LiveData, while deletes, inserts and updates are
 * blocking calls.
 */
package im.actor.core.modules.meeting.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MeetingDao {

    @Query("SELECT * FROM meeting WHERE peerId = :peerId AND randomId = :randomId")
    suspend fun get(peerId: Long, randomId: Long): MeetingModel?

    @Query("SELECT * FROM meeting WHERE peerId = :peerId AND randomId = :randomId")
    fun getLive(peerId: Long, randomId: Long): LiveData<MeetingModel?>

    /**
     * The newest meetings come first, and in SQLite's descending order rows with a null date come
     * last.
     */
    @Query("SELECT * FROM meeting WHERE peerId = :peerId ORDER BY date DESC")
    fun getAll(peerId: Long): LiveData<List<MeetingModel>>

    @Query("DELETE FROM meeting WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Long)

    @Query("DELETE FROM meeting WHERE randomId = :randomId AND peerId = :peerId")
    fun delete(peerId: Long, randomId: Long)

    /**
     * REPLACE swaps out any row with the same peerId and randomId, so every column is overwritten,
     * including pending.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(meetingModels: List<MeetingModel>)

    /**
     * Only the pending flag changes, and nothing happens if no such meeting row exists.
     */
    @Query("UPDATE meeting SET pending = :pending WHERE peerId = :peerId AND randomId = :randomId")
    fun updatePending(peerId: Long, randomId: Long, pending: Boolean)
}
