/*
 * Room queries over the presence table, each scoped by the network's peer id except getActive,
 * which looks across all networks for one user.
 */
package im.actor.core.modules.network.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * insertOrUpdate replaces the row with the same (peer_id, random_id) key, so a presence message
 * that arrives again overwrites its row.
 */
@Dao
interface PresentDao {

    /**
     * Newest first by the message date.
     */
    @Query("select * from present where peer_id = :peerId and sender_user_id = :uid order by date desc")
    fun getUserPresents(peerId: Int, uid: Int): List<PresentModel>

    /**
     * Each user id appears once, however many presences they have.
     */
    @Query("select distinct sender_user_id from present where peer_id = :peerId")
    fun getUsers(peerId: Int): List<Int>

    /**
     * The user's presence that has not ended, in any network.
     */
    @Query("select * from present where sender_user_id = :uid and end_date is null order by date desc limit 1")
    fun getActive(uid: Int): PresentModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(model: PresentModel)

    /**
     * Both key columns are needed, because a random id is unique only within its network.
     */
    @Query("delete from present where peer_id = :peerId and random_id = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("delete from present where peer_id = :peerId")
    fun deleteByPeer(peerId: Int)
}
