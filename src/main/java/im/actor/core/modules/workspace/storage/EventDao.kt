package im.actor.core.modules.workspace.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EventDao {

    /**
     *  Do not call this method on the main thread
     */
    @Query("SELECT * FROM eventModel")
    suspend fun getAll(): List<EventModel>

    /**
     *  Do not call this method on the main thread
     */
    @Query("SELECT * FROM EventModel WHERE peerUniqueId =:peerUniqueId")
    fun getByPeer(peerUniqueId: Long): List<EventModel>

    /**
     *  Do not call this method on the main thread
     */
    @Query("DELETE FROM EventModel WHERE peerUniqueId =:peerUniqueId")
    fun deleteByPeer(peerUniqueId: Long): Unit

    @Query("SELECT * FROM EventModel")
    fun getAllLive(): LiveData<List<EventModel>>

    /**
     * Returns the events lying wholly inside [start, end]; one with no endDate (a task's due
     * date) ends where it starts.
     */
    @Query("SELECT * FROM EventModel WHERE startDate >=:start AND IFNULL(endDate, startDate) <=:end")
    fun getByRange(start: Long, end: Long): LiveData<List<EventModel>>

    @Query("SELECT * FROM EventModel WHERE startDate >=:start")
    fun getByStartDate(start: Long): LiveData<List<EventModel>>

    /**
     * REPLACE is keyed on peerUniqueId and randomId, so a matching row is overwritten whole,
     * including its eventId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(event: EventModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(events: List<EventModel>)

    /**
     *  Do not call this method on the main thread
     */
    @Query("DELETE FROM EventModel WHERE peerUniqueId =:peerUniqueId AND randomId =:randomId AND type =:type")
    fun delete(peerUniqueId: Long, randomId: Long, type: EventType)

    /**
     * Clears eventId on every row, the same value a new EventModel has by default.
     */
    @Query("UPDATE EventModel SET eventId = NULL")
    suspend fun setAllUnSynced()
}
