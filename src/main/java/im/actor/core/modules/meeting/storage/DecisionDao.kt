/*
 * Room data-access interface for meeting_decisions, with the same shape as the agenda DAO. It has
 * coroutine and LiveData reads ordered by sortKey, blocking REPLACE inserts, a pending-flag
 * update, and deletes by key or by peer. Room re-runs the LiveData queries after each change to
 * the table.
 */
package im.actor.core.modules.meeting.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DecisionDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(decisionModels: List<DecisionModel>)

    @Query("SELECT * FROM meeting_decisions WHERE peerId=:peerId AND randomId=:randomId ORDER BY sortKey")
    suspend fun get(peerId: Long, randomId: Long): DecisionModel?

    @Query("SELECT * FROM meeting_decisions WHERE peerId=:peerId AND meetingId=:meetingId ORDER BY sortKey")
    fun getByMeetingLive(peerId: Long, meetingId: Long): LiveData<List<DecisionModel>>

    /**
     * Lists every decision of the peer across all meetings and agendas. The index's leading peerId
     * column serves this filter.
     */
    @Query("SELECT * FROM meeting_decisions WHERE peerId=:peerId ORDER BY sortKey")
    fun getAllLive(peerId: Long): LiveData<List<DecisionModel>>

    @Query("SELECT * FROM meeting_decisions WHERE peerId=:peerId AND meetingId=:meetingId ORDER BY sortKey")
    suspend fun getByMeeting(peerId: Long, meetingId: Long): List<DecisionModel>

    @Query("UPDATE meeting_decisions SET pending = :pending WHERE peerId = :peerId AND randomId=:randomId")
    fun updatePending(peerId: Long, randomId: Long, pending: Boolean)

    @Query("DELETE FROM meeting_decisions WHERE peerId = :peerId AND randomId=:randomId")
    fun delete(peerId: Long, randomId: Long)

    /**
     * Removes every decision stored for the peer, whatever meeting or agenda it belongs to.
     */
    @Query("DELETE FROM meeting_decisions WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Long)


}
