/*
 * Room access to the tags table, with every query scoped to one peer_id. getAllLive returns
 * LiveData that re-emits when the table changes, get and getAll are one-shot suspend reads, and
 * the writes are plain blocking calls.
 */
package im.actor.core.modules.meeting.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface TagDao {

    @Query("select * from tags where peer_id = :peerId")
    fun getAllLive(peerId: Long): LiveData<List<TagModel>>

    @Query("select * from tags where peer_id = :peerId")
    suspend fun getAll(peerId: Long): List<TagModel>

    @Query("select * from tags where peer_id = :peerId and rid = :randomId")
    suspend fun get(peerId: Long, randomId: Long): TagModel

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    fun insertOrUpdate(tagModels: List<TagModel>)

    @Query("delete from tags where peer_id = :peerId and rid = :randomId")
    fun delete(peerId: Long, randomId: Long)

    /**
     * Clears every tag of one peer in a single statement.
     */
    @Query("delete from tags where peer_id = :peerId")
    fun deleteByPeer(peerId: Long)
}
