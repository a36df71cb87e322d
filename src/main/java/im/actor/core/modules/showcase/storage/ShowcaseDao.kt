/*
 * Room queries over the showcases table, each one filtered by peerId so every peer's tree of
 * showcases stays separate. Lookups are suspending. Inserts and deletes are blocking calls and
 * must run off the main thread.
 */
package im.actor.core.modules.showcase.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ShowcaseDao {

    /**
     * The key is the pair (peerId, randomId), so REPLACE overwrites only the peer's own row with the
     * same randomId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(showcaseModels: List<ShowcaseModel>)

    /**
     * (peerId, randomId) is the primary key, so at most one row can match.
     */
    @Query("SELECT * FROM showcases WHERE peerId=:peerId AND randomId=:randomId LIMIT 1")
    suspend fun get(peerId: Long, randomId: Long): ShowcaseModel?

    @Query("SELECT * FROM showcases WHERE peerId=:peerId AND parentId=:parentId LIMIT 1")
    suspend fun getByParent(peerId: Long, parentId: Long): ShowcaseModel?

    @Query("SELECT * FROM showcases WHERE peerId=:peerId AND parentId ISNULL LIMIT 1")
    suspend fun getRoot(peerId: Long): ShowcaseModel?

    @Query("SELECT * FROM showcases where peerId=:peerId ORDER BY sortKey")
    fun getRootListLive(peerId: Long): LiveData<List<ShowcaseModel>>

    /**
     * Matches the showcase whose randomId equals a child's parentId, which is the parent itself.
     * The primary key limits this to one row at most.
     */
    @Query("SELECT * FROM showcases WHERE peerId=:peerId AND randomId=:parentId")
    suspend fun getShowcaseParent(peerId: Long, parentId: Long): ShowcaseModel?

    @Query("DELETE FROM showcases WHERE peerId=:peerId AND randomId=:randomId")
    fun delete(peerId: Long, randomId: Long)

    /**
     * Removes all of one peer's showcases. ShowcaseStorage.delete calls this when it clears a
     * peer.
     */
    @Query("DELETE FROM showcases WHERE peerId=:peerId")
    fun deleteByPeer(peerId: Long)


}
