/*
 * Room data-access interface for meeting_guest_users, keyed by peer and random id. It reads one
 * guest, all of a peer's guests, or a chosen set, from coroutines or as LiveData. Writes are
 * blocking REPLACE inserts, pending-flag updates and deletes.
 */
package im.actor.core.modules.meeting.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GuestUserDao {

    @Query("SELECT * FROM meeting_guest_users WHERE peerId=:peerId AND randomId=:randomId")
    suspend fun get(peerId: Long, randomId: Long): GuestUserModel?

    @Query("SELECT * FROM meeting_guest_users WHERE peerId=:peerId")
    suspend fun getGuestUsers(peerId: Long): List<GuestUserModel>

    /**
     * Returns only guests whose ids exist, in no guaranteed order because the query has no ORDER
     * BY. Missing ids are simply absent from the result.
     */
    @Query("SELECT * FROM meeting_guest_users WHERE peerId=:peerId AND randomId IN (:ids)")
    suspend fun getByIds(peerId: Long, ids: List<Long>): List<GuestUserModel>

    /**
     * Unlike the agenda and decision reads, this list is not sorted by sortKey.
     */
    @Query("SELECT * FROM meeting_guest_users WHERE peerId=:peerId")
    fun getLive(peerId: Long): LiveData<List<GuestUserModel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(guestUserModels: List<GuestUserModel>)

    @Query("UPDATE meeting_guest_users SET pending = :pending WHERE peerId = :peerId AND randomId=:randomId")
    fun updatePending(peerId: Long, randomId: Long, pending: Boolean)

    @Query("DELETE FROM meeting_guest_users WHERE peerId = :peerId AND randomId=:randomId")
    fun delete(peerId: Long, randomId: Long)

    @Query("DELETE FROM meeting_guest_users WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Long)


}
