/*
 * Reads and writes the tags table, with every query limited to one peerId. Lists come back ordered
 * by sortKey. The LiveData variants emit again whenever the table changes, the suspend ones run
 * once inside a coroutine, and getSync blocks its caller.
 */
package im.actor.core.modules.shop.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TagDao {

    /**
     * On a key conflict, REPLACE deletes the old row and inserts the new one, so a repeated tag
     * overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(tagModels: List<TagModel>)

    @Query("select * from tags where peerId=:peerId order by sortKey")
    fun getAllLive(peerId: Int): LiveData<List<TagModel>>

    @Query("select * from tags where peerId=:peerId and randomId=:randomId")
    fun getSync(peerId: Int, randomId: Long): TagModel?

    @Query("select * from tags where peerId=:peerId and randomId=:randomId")
    suspend fun get(peerId: Int, randomId: Long): TagModel?

    @Query("select * from tags where peerId=:peerId order by sortKey")
    suspend fun getAll(peerId: Int): List<TagModel>

    /**
     * Room expands the list into one placeholder per element. An empty list therefore matches no
     * rows and gives an empty result.
     */
    @Query("select * from tags where peerId=:peerId and randomId in (:tags) order by sortKey")
    suspend fun getTags(peerId: Int, tags: List<String>): List<TagModel>

    @Query("select * from tags where peerId=:peerId and randomId in (:tags) order by sortKey")
    fun getLiveTags(peerId: Int, tags: List<String>): LiveData<List<TagModel>>

    @Query("delete from tags where peerId=:peerId and randomId=:randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * ShopStorage.delete calls this, together with the other DAOs, to clear all of a peer's shop
     * data.
     */
    @Query("delete from tags where peerId=:peerId")
    fun deleteByPeer(peerId: Int)
}
