/*
 * Room data-access interface for the meeting_agendas table. Reads return one agenda or all agendas
 * of a meeting, either once from a coroutine or as LiveData that Room re-queries when the table
 * changes. Writes are plain blocking calls, and results are ordered by sortKey.
 */
package im.actor.core.modules.meeting.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AgendaDao {

    /**
     * The key (peerId, randomId) matches at most one row, so this returns that row or null.
     */
    @Query("SELECT * FROM meeting_agendas WHERE peerId=:peerId AND randomId=:randomId ORDER BY sortKey")
    suspend fun get(peerId: Long, randomId: Long): AgendaModel?

    @Query("SELECT * FROM meeting_agendas WHERE peerId=:peerId AND randomId=:randomId ORDER BY sortKey")
    fun getLive(peerId: Long, randomId: Long): LiveData<AgendaModel?>

    @Query("SELECT * FROM meeting_agendas WHERE peerId=:peerId AND meetingId=:meetingId ORDER BY sortKey")
    fun getByMeetingLive(peerId: Long, meetingId: Long): LiveData<List<AgendaModel>>

    @Query("SELECT * FROM meeting_agendas WHERE peerId=:peerId AND meetingId=:meetingId ORDER BY sortKey")
    suspend fun getByMeeting(peerId: Long, meetingId: Long): List<AgendaModel>

    /**
     * REPLACE deletes any existing row with the same peerId and randomId before inserting, so
     * resending an agenda overwrites it completely.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(agendaModels: List<AgendaModel>)

    @Query("DELETE FROM meeting_agendas WHERE peerId = :peerId AND randomId=:randomId")
    fun delete(peerId: Long, randomId: Long)

    @Query("DELETE FROM meeting_agendas WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Long)

    @Query("UPDATE meeting_agendas SET pending = :pending WHERE peerId = :peerId AND randomId=:randomId")
    fun updatePending(peerId: Long, randomId: Long, pending: Boolean)

}
